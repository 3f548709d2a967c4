/*
 * Describes one context returned in SdkCommonResponse: its name and id, the transaction id, type
 * and date it relates to, and a list of SdkMetaContext entries. It is a Gson-mapped bean with no
 * logic, so every value is stored and returned exactly as set or parsed.
 */
package com.alremex.bfi.wta.protocol.common;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SdkContext {

    @SerializedName("context")
    private String context;

    @SerializedName("contextId")
    private String contextId;

    @SerializedName("sdkMetaContextList")
    private ArrayList<SdkMetaContext> sdkMetaContextList;

    /**
     * The date is held as text; nothing here parses it or checks its format.
     */
    @SerializedName("transactionDate")
    private String transactionDate;

    @SerializedName("transactionId")
    private String transactionId;

    @SerializedName("transactionType")
    private String transactionType;

    public String getContext() {
        return context;
    }

    public String getContextId() {
        return contextId;
    }

    /**
     * Returns the stored list itself, not a copy; it is null until set or read from JSON.
     */
    public ArrayList<SdkMetaContext> getSdkMetaContextList() {
        return sdkMetaContextList;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public void setSdkMetaContextList(ArrayList<SdkMetaContext> sdkMetaContextList) {
        this.sdkMetaContextList = sdkMetaContextList;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

}
