/*
 * Base JSON response body with a returnCode and returnLabel pair, which all but one of the shown
 * response objects extend; Gson fills both fields by key name.
 */
package com.alremex.bfi.wta.protocol.response;

import com.google.gson.annotations.SerializedName;

public class CommonServerResponse {

    /**
     * Kept as a String, so codes compare as text; an absent key leaves it null.
     */
    @SerializedName("returnCode")
    private String returnCode;
    @SerializedName("returnLabel")
    private String returnLabel;

    public String getReturnCode() {
        return this.returnCode;
    }

    public String getReturnLabel() {
        return this.returnLabel;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public void setReturnLabel(String returnLabel) {
        this.returnLabel = returnLabel;
    }

}
