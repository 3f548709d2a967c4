/*
 * Envelope holding a SetTerminalNameActionResponseObject under the top-level JSON key "response",
 * read and replaced through the getter and setter.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.SetTerminalNameActionResponseObject;
import com.google.gson.annotations.SerializedName;

public class SetTerminalNameActionResponse {

    /**
     * Remains null if the incoming JSON has no "response" entry.
     */
    @SerializedName("response")
    private SetTerminalNameActionResponseObject response;

    public SetTerminalNameActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(SetTerminalNameActionResponseObject response) {
        this.response = response;
    }
}
