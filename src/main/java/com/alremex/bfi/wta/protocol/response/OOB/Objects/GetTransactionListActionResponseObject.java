/*
 * Transaction-list response that adds a list of transactions to the common return code and label.
 */
package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEATransaction;
import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetTransactionListActionResponseObject extends CommonServerResponse{
    /**
     * Null when the key is missing, while an empty JSON array gives an empty list, so callers see
     * two different cases.
     */
    @SerializedName("seaTransactionList")
    private List<SEATransaction> seaTransactionList;

    public List<SEATransaction> getSeaTransactionList() {
        return this.seaTransactionList;
    }

    public void setSeaTransactionList(List<SEATransaction> seaTransactionList) {
        this.seaTransactionList = seaTransactionList;
    }

}
