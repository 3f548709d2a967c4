/*
 * Gson-mapped bean for an operation's context. It holds a context id, a transaction date and a
 * transaction type as plain strings, an SEAAuthContext, an SEATrustedData stored under the
 * seaTrustedAuthContext key, and a list of SEAMetaContext entries. Each getter and setter reads or
 * writes one field directly with no checks. A field is null until it is set, or until Gson fills
 * it from a JSON key of the same name.
 */
package com.alremex.bfi.sea.protocol.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Bean representing the context of the operation.
 * 
 */
public class SEAContext
{
    public String getContextId()
    {
        return this.contextId;
    }


    public SEAAuthContext getSeaAuthContext()
    {
        return this.seaAuthContext;
    }


    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it are seen through
     * this context; null if never set.
     */
    public List<SEAMetaContext> getSeaMetaContextList()
    {
        return this.seaMetaContextList;
    }


    public SEATrustedData getSeaTrustedAuthContext()
    {
        return this.seaTrustedAuthContext;
    }


    /**
     * The date is kept as the raw string from JSON and no format is checked here, so parsing it is
     * up to the caller.
     */
    public String getTransactionDate()
    {
        return this.transactionDate;
    }


    public String getTransactionType()
    {
        return this.transactionType;
    }


    public void setContextId(String contextId)
    {
        this.contextId = contextId;
    }


    public void setSeaAuthContext(SEAAuthContext seaAuthContext)
    {
        this.seaAuthContext = seaAuthContext;
    }


    public void setSeaMetaContextList(List<SEAMetaContext> seaMetaContextList)
    {
        this.seaMetaContextList = seaMetaContextList;
    }


    public void setSeaTrustedAuthContext(SEATrustedData seaTrustedAuthContext)
    {
        this.seaTrustedAuthContext = seaTrustedAuthContext;
    }


    public void setTransactionDate(String transactionDate)
    {
        this.transactionDate = transactionDate;
    }


    public void setTransactionType(String transactionType)
    {
        this.transactionType = transactionType;
    }

    // ----- PRIVATES

    @SerializedName("contextId")
    private String              contextId;

    @SerializedName("seaAuthContext")
    private SEAAuthContext      seaAuthContext;

    @SerializedName("seaMetaContextList")
    private List<SEAMetaContext> seaMetaContextList;        // ListOf = MetaData

    @SerializedName("seaTrustedAuthContext")
    private SEATrustedData      seaTrustedAuthContext;

    @SerializedName("transactionDate")
    private String              transactionDate;

    @SerializedName("transactionType")
    private String              transactionType;

}
