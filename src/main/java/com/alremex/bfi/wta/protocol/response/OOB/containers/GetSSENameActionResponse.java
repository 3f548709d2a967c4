/*
 * Holds one GetSSENameActionResponseObject that Gson binds to the JSON key "response", exposed
 * through a plain getter and setter.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.GetSSENameActionResponseObject;
import com.google.gson.annotations.SerializedName;

public class GetSSENameActionResponse {

    /**
     * Null by default; only a "response" entry or setResponse fills it.
     */
    @SerializedName("response")
    private GetSSENameActionResponseObject response;

    public GetSSENameActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(GetSSENameActionResponseObject response) {
        this.response = response;
    }
}
