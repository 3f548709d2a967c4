/*
 * Envelope that lets Gson map the top-level key "response" to a
 * GetProfileNameActionResponseObject, with a getter and setter for callers.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.GetProfileNameActionResponseObject;
import com.google.gson.annotations.SerializedName;

public class GetProfileNameActionResponse {

    /**
     * Stays null until setResponse runs or parsed JSON provides "response".
     */
    @SerializedName("response")
    private GetProfileNameActionResponseObject response;

    public GetProfileNameActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(GetProfileNameActionResponseObject response) {
        this.response = response;
    }
}
