/*
 * Binds the top-level JSON key "response" to an UnregisterAFActionResponseObject, letting Gson
 * convert the message both ways; a getter and setter give access.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.UnregisterAFActionResponseObject;
import com.google.gson.annotations.SerializedName;

/**
 * unregister an authentication factor
 * and delete it from authentication SecureHardWare
 */

public class UnregisterAFActionResponse {

    /**
     * Null by default; it is filled from a "response" entry or through setResponse.
     */
    @SerializedName("response")
    private UnregisterAFActionResponseObject response;

    public UnregisterAFActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(UnregisterAFActionResponseObject response) {
        this.response = response;
    }
}
