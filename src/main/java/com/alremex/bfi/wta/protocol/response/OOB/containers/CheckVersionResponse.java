/*
 * Carries a CheckVersionResponseObject under the JSON key "response". Unlike most envelopes here,
 * the field starts with an empty instance rather than null.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.CheckVersionResponseObject;
import com.google.gson.annotations.SerializedName;

/**
 * get version information from the terminal plugin
 */
public class CheckVersionResponse {

    /**
     * Package-private and pre-built, so getResponse returns an empty object when nothing has been
     * set; code in the same package can also assign it directly.
     */
    @SerializedName("response")
    CheckVersionResponseObject response = new CheckVersionResponseObject();

    public CheckVersionResponseObject getResponse() {
        return response;
    }

    public void setResponse(CheckVersionResponseObject response) {
        this.response = response;
    }
}
