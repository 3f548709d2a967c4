/*
 * Wraps one RegisterAFActionResponseObject under the top-level JSON key "response", which Gson
 * reads and writes through the field.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.RegisterAFActionResponseObject;
import com.google.gson.annotations.SerializedName;

/**
 * Registering an authentication factor.
 */


public class RegisterAFActionResponse {

    /**
     * Stays null when the JSON lacks "response" and no caller has set it.
     */
    @SerializedName("response")
    private RegisterAFActionResponseObject response;

    public RegisterAFActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(RegisterAFActionResponseObject response) {
        this.response = response;
    }
}
