/*
 * Bundles the seaId, terminal information and trusted authentication data of a change-PIN request
 * for Gson to serialize.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.alremex.bfi.sea.protocol.common.SEATrustedData;
import com.google.gson.annotations.SerializedName;

public class ChangePinActionRequestObject {

    @SerializedName("seaId")
    private String seaId;

    @SerializedName("seaTerminalInformation")
    private SEATerminalInformation seaTerminalInformation;

    @SerializedName("seaTrustedAuthData")
    private SEATrustedData seaTrustedAuthData;

    public String getSeaId() {
        return seaId;
    }

    public SEATerminalInformation getSeaTerminalInformations() {
        return seaTerminalInformation;
    }

    public SEATrustedData getSeaTrustedData() {
        return seaTrustedAuthData;
    }

    public void setSeaId(String seaId) {
        this.seaId = seaId;
    }

    public void setSeaTerminalInformations(SEATerminalInformation seaTerminalInformation) {
        this.seaTerminalInformation = seaTerminalInformation;
    }

    public void setSeaTrustedData(SEATrustedData seaTrustedAuthData) {
        this.seaTrustedAuthData = seaTrustedAuthData;
    }
}
