/*
 * Response to starting an authentication, returning a transaction identifier and a list of user
 * data returns with the common return code and label.
 */
package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEAUserDataReturn;
import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InitAuthenticationActionResponseObject extends CommonServerResponse{
    @SerializedName("seaUserDataReturnList")
    private List<SEAUserDataReturn> seaUserDataReturnList;
    /**
     * Carried as an opaque String that this class neither checks nor parses, so any format rules
     * are enforced outside it.
     */
    @SerializedName("transactionId")
    private String transactionId;

    public List<SEAUserDataReturn> getSeaUserDataReturnList() {
        return this.seaUserDataReturnList;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public void setSeaUserDataReturnList(List<SEAUserDataReturn> seaUserDataReturnList) {
        this.seaUserDataReturnList = seaUserDataReturnList;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

}
