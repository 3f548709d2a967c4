/*
 * Holds a ChangePinActionResponseObject that Gson maps to and from the top-level JSON key
 * "response"; the getter and setter are the only access to it.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.ChangePinActionResponseObject;
import com.google.gson.annotations.SerializedName;

/**
 * change the authentication code
 * change your Password or pin Code
 */

public class ChangePinActionResponse {

    /**
     * Null by default; it is filled only when the JSON carries "response" or setResponse is
     * called.
     */
    @SerializedName("response")
    private ChangePinActionResponseObject response;

    public ChangePinActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(ChangePinActionResponseObject response) {
        this.response = response;
    }
}
