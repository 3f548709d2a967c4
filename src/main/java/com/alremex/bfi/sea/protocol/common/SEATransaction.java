/*
 * Gson-mapped bean for a pending transaction, holding its id, title, type, status, date and logo
 * as strings, plus a list of SEAMetaContext entries. Each accessor reads or writes one field with
 * no checks or conversion. Values keep whatever form the JSON carried, and absent keys leave the
 * field null.
 */
package com.alremex.bfi.sea.protocol.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Bean representing the pending transaction
 * 
 */
public class SEATransaction
{
    // ------- PUBLICS

    public String getLogo()
    {
        return this.logo;
    }

    public List<SEAMetaContext> getSeaMetaContextList()
    {
    	return this.seaMetaContextList;
    }

    /**
     * Returned as the raw JSON string; no date parsing or format check happens here.
     */
    public String getTransactionDate()
    {
        return this.transactionDate;
    }


    public String getTransactionId()
    {
        return this.transactionId;
    }


    /**
     * The status is free text here; nothing restricts it to a set of values.
     */
    public String getTransactionStatus()
    {
        return this.transactionStatus;
    }

    public String getTransactionTitle()
    {
        return this.transactionTitle;
    }


    public String getTransactionType()
    {
        return this.transactionType;
    }

    /**
     * Stores the logo string as given; passing null clears it.
     */
    public void setLogo(String logo)
    {
        this.logo = logo;
    }        

    public void setSeaMetaContextList(List<SEAMetaContext> seaMetaContextList)
    {
    	this.seaMetaContextList = seaMetaContextList;
    }

    public void setTransactionDate(String transactionDate)
    {
        this.transactionDate = transactionDate;
    }


    public void setTransactionId(String transactionId)
    {
        this.transactionId = transactionId;
    }


    public void setTransactionStatus(String transactionStatus)
    {
        this.transactionStatus = transactionStatus;
    }


    public void setTransactionTitle(String transactionTitle)
    {
        this.transactionTitle = transactionTitle;
    }


    public void setTransactionType(String transactionType)
    {
        this.transactionType = transactionType;
    }

    // ------- PRIVATES

    @SerializedName("logo")
    private String                    logo;

    /**
     * Holds the list reference handed to the setter or built by Gson, so callers share it rather
     * than getting a copy.
     */
    @SerializedName("seaMetaContextList")
    private List<SEAMetaContext>      seaMetaContextList; 

    @SerializedName("transactionDate")
    private String                    transactionDate;

    @SerializedName("transactionId")
    private String                    transactionId;

    @SerializedName("transactionStatus")
    private String                    transactionStatus;

    @SerializedName("transactionTitle")
    private String                    transactionTitle;

    @SerializedName("transactionType")
    private String                    transactionType;


}
