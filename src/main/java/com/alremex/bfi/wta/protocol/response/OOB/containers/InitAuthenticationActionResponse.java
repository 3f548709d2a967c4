/*
 * Envelope whose top-level JSON key "response" Gson binds to an
 * InitAuthenticationActionResponseObject, read and replaced through the getter and setter.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.InitAuthenticationActionResponseObject;
import com.google.gson.annotations.SerializedName;

/**
 * initiate the identification process of a user
 */

public class InitAuthenticationActionResponse {

    /**
     * Null until setResponse is called or a payload containing "response" is parsed into this
     * envelope.
     */
    @SerializedName("response")
    private InitAuthenticationActionResponseObject response;

    public InitAuthenticationActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(InitAuthenticationActionResponseObject response) {
        this.response = response;
    }

}
