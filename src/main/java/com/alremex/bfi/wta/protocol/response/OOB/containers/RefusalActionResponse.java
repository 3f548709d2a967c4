/*
 * Envelope binding the JSON key "response" to a RefusalActionResponseObject, with a getter and
 * setter as the only access.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.RefusalActionResponseObject;
import com.google.gson.annotations.SerializedName;

/**
 * Refusal to continue the authentication challenge
 */

public class RefusalActionResponse {

    /**
     * Null until a payload containing "response" is parsed or setResponse assigns it.
     */
    @SerializedName("response")
    private RefusalActionResponseObject response;

    public RefusalActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(RefusalActionResponseObject response) {
        this.response = response;
    }
}
