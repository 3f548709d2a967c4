/*
 * Wraps one AuthenticationActionResponseObject under the JSON key "response", which Gson binds to
 * the field; callers read or replace it through the getter and setter.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.AuthenticationActionResponseObject;
import com.google.gson.annotations.SerializedName;

/**
 * sent following the authentication challenge
 */
public class AuthenticationActionResponse {

    /**
     * Stays null until setResponse is called or a parsed payload supplies "response".
     */
    @SerializedName("response")
    private AuthenticationActionResponseObject response;

    public AuthenticationActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(AuthenticationActionResponseObject response) {
        this.response = response;
    }

}
