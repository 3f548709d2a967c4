/*
 * Envelope for a JSON message whose key "response" Gson binds to a
 * GetDynamicKeyboardActionResponseObject, accessed only through the getter and setter.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.GetDynamicKeyboardActionResponseObject;
import com.google.gson.annotations.SerializedName;

public class GetDynamicKeyboardActionResponse {

    /**
     * Null until set explicitly or filled from a payload containing "response".
     */
    @SerializedName("response")
    private GetDynamicKeyboardActionResponseObject response;

    public GetDynamicKeyboardActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(GetDynamicKeyboardActionResponseObject response) {
        this.response = response;
    }
}
