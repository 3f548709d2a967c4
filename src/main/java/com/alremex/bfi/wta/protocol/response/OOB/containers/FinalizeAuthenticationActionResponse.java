/*
 * Maps the JSON key "response" onto a FinalizeAuthenticationActionResponseObject, so Gson can turn
 * the whole message into this envelope and back; access is through the plain getter and setter.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.FinalizeAuthenticationActionResponseObject;
import com.google.gson.annotations.SerializedName;

/**
 * send user Identification data to authenticate a user
 */

public class FinalizeAuthenticationActionResponse {

    /**
     * Remains null when the parsed JSON has no "response" entry and setResponse was never called.
     */
    @SerializedName("response")
    private FinalizeAuthenticationActionResponseObject response;

    public FinalizeAuthenticationActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(FinalizeAuthenticationActionResponseObject response) {
        this.response = response;
    }
}
