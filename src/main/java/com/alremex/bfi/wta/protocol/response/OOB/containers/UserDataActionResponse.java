/*
 * Envelope whose single JSON key, "response", Gson maps to a UserDataActionResponseObject, read
 * and replaced through the getter and setter.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.UserDataActionResponseObject;
import com.google.gson.annotations.SerializedName;

/**
 * Retrieve the user data such as the user name
 */

public class UserDataActionResponse {

    /**
     * Stays null until assigned or until parsed JSON carries "response".
     */
    @SerializedName("response")
    private UserDataActionResponseObject response;

    public UserDataActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(UserDataActionResponseObject response) {
        this.response = response;
    }
}
