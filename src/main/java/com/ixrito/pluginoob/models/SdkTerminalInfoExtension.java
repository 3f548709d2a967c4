/*
 * Gson-mapped payload that pairs an SdkTerminalInformation with a SEA id and a transaction id.
 * Gson builds its keys from the SerializedName values, not from the Java field names.
 */
package com.ixrito.pluginoob.models;

import com.alremex.bfi.wta.protocol.common.SdkTerminalInformation;
import com.google.gson.annotations.SerializedName;

public class SdkTerminalInfoExtension
{
    /**
     * The SerializedName annotations set the JSON key names, so renaming a Java field does not change the
     * payload; changing these strings does.
     */
    @SerializedName(value = "seaTerminalInformation")
    private SdkTerminalInformation sdkTerminalInformation;
    /**
     * The JSON key matches the field name here, and for transactionId too, while
     * sdkTerminalInformation is sent as seaTerminalInformation.
     */
    @SerializedName(value = "seaId")
    private String seaId;
    @SerializedName(value = "transactionId")
    private String transactionId;

    /**
     * Parameter order is seaId, transactionId, then the terminal information, which differs from
     * the field declaration order. Nothing is validated, so nulls are stored as given.
     */
    public SdkTerminalInfoExtension(String seaId, String transactionId, SdkTerminalInformation sdkTerminalInformation)
    {
        this.seaId = seaId;
        this.transactionId = transactionId;
        this.sdkTerminalInformation = sdkTerminalInformation;
    }

    public SdkTerminalInformation getSdkTerminalInformation()
    {
        return sdkTerminalInformation;
    }

    public String getSeaId()
    {
        return seaId;
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public void setSdkTerminalInformation(SdkTerminalInformation pSdkTerminalInformation)
    {
        this.sdkTerminalInformation = pSdkTerminalInformation;
    }

    public void setSeaId(String pSeaId)
    {
        this.seaId = pSeaId;
    }

    public void setTransactionId(String pTransactionId)
    {
        this.transactionId = pTransactionId;
    }
}
