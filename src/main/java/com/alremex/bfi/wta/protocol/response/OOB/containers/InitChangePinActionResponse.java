/*
 * Holds an InitChangePinActionResponseObject that Gson maps to and from the JSON key "response",
 * reached through the getter and setter.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.InitChangePinActionResponseObject;
import com.google.gson.annotations.SerializedName;

/**
 * first step permitting to change
 * the code authentification
 */
public class InitChangePinActionResponse {

    /**
     * Remains null when the JSON omits "response" and no caller has set it.
     */
    @SerializedName("response")
    private InitChangePinActionResponseObject response;

    public InitChangePinActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(InitChangePinActionResponseObject response) {
        this.response = response;
    }
}
