/*
 * Envelope binding the top-level JSON key "response" to a FinalizeChangePinActionResponseObject,
 * exposed through a getter and setter for Gson and for callers.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.FinalizeChangePinActionResponseObject;
import com.google.gson.annotations.SerializedName;

/**
 * permit to change code authentification
 */
public class FinalizeChangePinActionResponse {

    /**
     * Null until a payload with "response" is parsed into it or setResponse assigns it.
     */
    @SerializedName("response")
    private FinalizeChangePinActionResponseObject response;

    public FinalizeChangePinActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(FinalizeChangePinActionResponseObject response) {
        this.response = response;
    }
}
