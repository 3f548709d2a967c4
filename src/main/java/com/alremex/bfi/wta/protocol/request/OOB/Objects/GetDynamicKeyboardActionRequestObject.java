/*
 * Carries the identifiers for a dynamic-keyboard request: contextId, seaId, terminal information
 * and transactionId, written by Gson under their annotated keys.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.google.gson.annotations.SerializedName;

public class GetDynamicKeyboardActionRequestObject {

    /**
     * A plain String with no format check; an empty string is still written, while null is dropped
     * under Gson defaults.
     */
    @SerializedName("contextId")
    private String contextId;

    @SerializedName("seaId")
    private String seaId;

    @SerializedName("seaTerminalInformation")
    private SEATerminalInformation seaTerminalInformation;

    @SerializedName("transactionId")
    private String transactionId;

    public String getContextId() {
        return contextId;
    }

    public String getSeaId() {
        return seaId;
    }

    public SEATerminalInformation getSeaTerminalInformation() {
        return seaTerminalInformation;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public void setSeaId(String seaId) {
        this.seaId = seaId;
    }

    public void setSeaTerminalInformation(SEATerminalInformation seaTerminalInformation) {
        this.seaTerminalInformation = seaTerminalInformation;
    }

    /**
     * Setters only assign, and no field is validated or cross-checked, so callers must set all
     * four before sending.
     */
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
