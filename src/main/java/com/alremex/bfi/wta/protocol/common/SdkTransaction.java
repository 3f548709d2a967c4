/*
 * Describes one transaction listed in SdkCommonResponse: its id, type, status, title and date, a
 * logo string and a list of SdkMetaContext entries. It is a Gson-mapped bean with no logic and
 * only the implicit no-arg constructor, so every field starts null and is returned exactly as set
 * or parsed.
 */
package com.alremex.bfi.wta.protocol.common;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SdkTransaction {

    /**
     * The logo is held as a string, and this class does not interpret its contents.
     */
    @SerializedName("logo")
    private String logo;

    @SerializedName("sdkMetaContextList")
    private ArrayList<SdkMetaContext> sdkMetaContextList;

    /**
     * Date and status are plain strings, so ordering or filtering transactions by them is left to
     * callers.
     */
    @SerializedName("transactionDate")
    private String transactionDate;

    @SerializedName("transactionId")
    private String transactionId;

    @SerializedName("transactionStatus")
    private String transactionStatus;

    @SerializedName("transactionTitle")
    private String transactionTitle;

    @SerializedName("transactionType")
    private String transactionType;

    public String getLogo() {
        return logo;
    }

    /**
     * Returns the list itself, not a copy.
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

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public String getTransactionTitle() {
        return transactionTitle;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setLogo(String logo) {
        this.logo = logo;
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

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public void setTransactionTitle(String transactionTitle) {
        this.transactionTitle = transactionTitle;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

}
