/*
 * Gson-mapped request body holding a seaId, terminal information and a SEATrustedData value under
 * the key seaTrustedSessionKey.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.alremex.bfi.sea.protocol.common.SEATrustedData;
import com.google.gson.annotations.SerializedName;

public class InitChangePinActionRequestObject {

    @SerializedName("seaId")
    private String seaId;

    @SerializedName("seaTerminalInformation")
    private SEATerminalInformation seaTerminalInformation;

    /**
     * Typed as SEATrustedData, the same type the PIN and auth data fields of other requests in
     * this package use.
     */
    @SerializedName("seaTrustedSessionKey")
    private SEATrustedData seaTrustedSessionKey;

    public String getSeaId() {
        return seaId;
    }

    /**
     * The accessor names end in Informations, but the field and its JSON key are singular. Gson
     * reads the field, so the key stays seaTerminalInformation whatever these methods are called.
     */
    public SEATerminalInformation getSeaTerminalInformations() {
        return seaTerminalInformation;
    }

    public SEATrustedData getSeaTrustedSessionKey() {
        return seaTrustedSessionKey;
    }

    public void setSeaId(String seaId) {
        this.seaId = seaId;
    }

    public void setSeaTerminalInformations(SEATerminalInformation seaTerminalInformation) {
        this.seaTerminalInformation = seaTerminalInformation;
    }

    public void setSeaTrustedSessionKey(SEATrustedData seaTrustedSessionKey) {
        this.seaTrustedSessionKey = seaTrustedSessionKey;
    }
}
