/*
 * Describes the finalize-authentication request: the seaId, terminal information, a list of
 * user-data return entries and the transactionId, all written by Gson under their annotated keys.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.alremex.bfi.sea.protocol.common.SEAUserDataReturn;
import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Extends CommonServerResponse, so Gson also serializes any non-transient instance fields declared
 * there into this request alongside the four below.
 */
public class FinalizeAuthenticationActionRequestObject extends CommonServerResponse {

    @SerializedName("seaId")
    private String seaId;

    @SerializedName("seaTerminalInformation")
    private SEATerminalInformation seaTerminalInformation;

    @SerializedName("seaUserDataReturnList")
    private List<SEAUserDataReturn> seaUserDataReturnList;

    /**
     * Kept as a String, so Gson writes it as a JSON string whatever characters it holds.
     */
    @SerializedName("transactionId")
    private String transactionId;

    public String getSeaId() {
        return seaId;
    }

    public SEATerminalInformation getSeaTerminalInformation() {
        return seaTerminalInformation;
    }

    public List<SEAUserDataReturn> getSeaUserDataReturnList() {
        return seaUserDataReturnList;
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

    /**
     * Keeps the given list by reference; a null list is omitted under Gson defaults, and an empty
     * one is written as [].
     */
    public void setSeaUserDataReturnList(List<SEAUserDataReturn> seaUserDataReturnList) {
        this.seaUserDataReturnList = seaUserDataReturnList;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
