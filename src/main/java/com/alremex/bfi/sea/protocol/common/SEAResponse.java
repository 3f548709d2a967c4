/*
 * Gson-mapped bean for an SEA reply, carrying a return code and label as strings, one
 * SEATrustedData under the seatrustedData key, and a list of SEATrustedDataDetail entries. Setters
 * assign fields without validation and getters hand back the stored references.
 */
package com.alremex.bfi.sea.protocol.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Bean representing the SEA response
 * 
 */
public class SEAResponse
{
    // ------ PUBLICS

    public String getReturnCode()
    {
        return this.returnCode;
    }

    public String getReturnLabel()
    {
        return this.returnLabel;
    }

    public SEAClearData getSeaClearData()
    {
        throw new UnsupportedOperationException();
    }

    public List<SEATrustedDataDetail> getSeaTrustedDataDetailList()
    {
        return this.seaTrustedDataDetailList;
    }

    public SEATrustedData getSeatrustedData()
    {
        return this.seatrustedData;
    }

    public void setReturnCode(String returnCode)
    {
        this.returnCode = returnCode;
    }

    public void setReturnLabel(String returnLabel)
    {
        this.returnLabel = returnLabel;
    }



    public void setSeaTrustedDataDetailList(List<SEATrustedDataDetail> seaTrustedDataDetailList)
    {
        this.seaTrustedDataDetailList = seaTrustedDataDetailList;
    }

    public void setSeatrustedData(SEATrustedData seatrustedData)
    {
        this.seatrustedData = seatrustedData;
    }

    // ------ PRIVATES

    @SerializedName("returnCode")
    private String               returnCode;

    @SerializedName("returnLabel")
    private String               returnLabel;

    @SerializedName("seaTrustedDataDetailList")
    private List<SEATrustedDataDetail>    seaTrustedDataDetailList;

    /**
     * Gson matches the key seatrustedData with this exact casing; renaming the Java field does not
     * change the JSON key while the annotation stays.
     */
    @SerializedName("seatrustedData")
    private SEATrustedData       seatrustedData;


}
