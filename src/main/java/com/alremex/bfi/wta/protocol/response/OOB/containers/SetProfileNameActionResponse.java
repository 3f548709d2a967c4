/*
 * Binds the JSON key "response" to a SetProfileNameActionResponseObject, exposed to callers and to
 * Gson through a getter and setter.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.SetProfileNameActionResponseObject;
import com.google.gson.annotations.SerializedName;

public class SetProfileNameActionResponse {

    /**
     * Null until setResponse is called or parsed JSON carries "response".
     */
    @SerializedName("response")
    private SetProfileNameActionResponseObject response;

    public SetProfileNameActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(SetProfileNameActionResponseObject response) {
        this.response = response;
    }
}
