/*
 * Holds a NotifyActionResponseObject that Gson binds to the JSON key "response"; callers read and
 * replace it through the accessors.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.NotifyActionResponseObject;
import com.google.gson.annotations.SerializedName;

/**
 * Notify that the authentication challenge cannot be completed
 */

public class NotifyActionResponse {

    /**
     * Null by default; set only from a "response" entry or through setResponse.
     */
    @SerializedName("response")
    private NotifyActionResponseObject response;

    public NotifyActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(NotifyActionResponseObject response) {
        this.response = response;
    }
}
