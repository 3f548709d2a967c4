/*
 * Carries the seaId, terminal information and transactionId of a context-list request, each
 * written by Gson under its annotated key.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.google.gson.annotations.SerializedName;

public class GetContextListActionRequestObject {


    @SerializedName("seaId")
    private String seaId;

    @SerializedName("seaTerminalInformation")
    private SEATerminalInformation seaTerminalInformation;

    /**
     * Unlike GetDynamicKeyboardActionRequestObject, which also has a transactionId, this request
     * has no contextId field; setting one elsewhere has no effect here.
     */
    @SerializedName("transactionId")
    private String transactionId;

    public String getSeaId() {
        return seaId;
    }

    public SEATerminalInformation getSeaTerminalInformation() {
        return seaTerminalInformation;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setSeaId(String seaId) {
        this.seaId = seaId;
    }

    public void setSeaTerminalInformation(SEATerminalInformation seaTerminalInformation) {
        this.seaTerminalInformation = seaTerminalInformation;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
