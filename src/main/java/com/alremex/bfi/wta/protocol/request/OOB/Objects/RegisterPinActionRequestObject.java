/*
 * Holds seaId, terminal information and a SEATrustedData value under the key seaTrustedPin, for
 * Gson to map to and from JSON.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.alremex.bfi.sea.protocol.common.SEATrustedData;
import com.google.gson.annotations.SerializedName;

public class RegisterPinActionRequestObject {

    @SerializedName("seaId")
    private String seaId;

    @SerializedName("seaTerminalInformation")
    private SEATerminalInformation seaTerminalInformation;

    /**
     * Same SEATrustedData type as the session key and auth data fields of sibling requests; only
     * the JSON key seaTrustedPin sets it apart in the output.
     */
    @SerializedName("seaTrustedPin")
    private SEATrustedData seaTrustedPin;

    public String getSeaId() {
        return seaId;
    }

    public SEATerminalInformation getSeaTerminalInformation() {
        return seaTerminalInformation;
    }

    public SEATrustedData getSeaTrustedPin() {
        return seaTrustedPin;
    }

    public void setSeaId(String seaId) {
        this.seaId = seaId;
    }

    public void setSeaTerminalInformation(SEATerminalInformation seaTerminalInformation) {
        this.seaTerminalInformation = seaTerminalInformation;
    }

    public void setSeaTrustedPin(SEATrustedData seaTrustedPin) {
        this.seaTrustedPin = seaTrustedPin;
    }
}
