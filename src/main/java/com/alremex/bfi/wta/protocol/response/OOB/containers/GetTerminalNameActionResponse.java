/*
 * Envelope binding the JSON key "response" to a GetTerminalNameActionResponseObject, which callers
 * read and replace through the getter and setter.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.GetTerminalNameActionResponseObject;
import com.google.gson.annotations.SerializedName;

public class GetTerminalNameActionResponse {

    /**
     * Null unless the parsed JSON carries "response" or setResponse assigns it.
     */
    @SerializedName("response")
    private GetTerminalNameActionResponseObject response;

    public GetTerminalNameActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(GetTerminalNameActionResponseObject response) {
        this.response = response;
    }
}
