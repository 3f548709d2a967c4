/*
 * Carries the finalize-change-PIN request for Gson: seaId, terminal information and the trusted
 * PIN data.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.alremex.bfi.sea.protocol.common.SEATrustedData;
import com.google.gson.annotations.SerializedName;

public class FinalizeChangePinActionRequestObject {

    @SerializedName("seaId")
    private String seaId;

    @SerializedName("seaTerminalInformation")
    private SEATerminalInformation seaTerminalInformation;

    /**
     * Uses the same SEATrustedData type as ChangePinActionRequestObject but under the key
     * seaTrustedPin instead of seaTrustedAuthData, so the two objects are not interchangeable on
     * the wire.
     */
    @SerializedName("seaTrustedPin")
    private SEATrustedData seaTrustedPin;

    public String getSeaId() {
        return seaId;
    }

    /**
     * The accessor is plural while the JSON key is singular; only the field annotation sets the
     * key.
     */
    public SEATerminalInformation getSeaTerminalInformations() {
        return seaTerminalInformation;
    }

    public SEATrustedData getSeaTrustedPin() {
        return seaTrustedPin;
    }

    public void setSeaId(String seaId) {
        this.seaId = seaId;
    }

    public void setSeaTerminalInformations(SEATerminalInformation seaTerminalInformation) {
        this.seaTerminalInformation = seaTerminalInformation;
    }

    public void setSeaTrustedPin(SEATrustedData seaTrustedPin) {
        this.seaTrustedPin = seaTrustedPin;
    }
}
