/*
 * Gson-mapped request body with reason, seaId, terminal information and signature, each under its
 * annotated JSON key.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.google.gson.annotations.SerializedName;

public class UnregisterAFActionRequestObject {

    @SerializedName("reason")
    private String reason;

    @SerializedName("seaId")
    private String seaId;

    @SerializedName("seaTerminalInformation")
    private SEATerminalInformation seaTerminalInformation;

    /**
     * Held as a plain string; nothing here computes or verifies it, and no rule in this class ties
     * it to the other fields.
     */
    @SerializedName("signature")
    private String signature;

    public String getReason() {
        return reason;
    }

    public String getSeaId() {
        return seaId;
    }

    public SEATerminalInformation getSeaTerminalInformation() {
        return seaTerminalInformation;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Any string is stored, null or empty included.
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSeaId(String seaId) {
        this.seaId = seaId;
    }

    public void setSeaTerminalInformation(SEATerminalInformation seaTerminalInformation) {
        this.seaTerminalInformation = seaTerminalInformation;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
