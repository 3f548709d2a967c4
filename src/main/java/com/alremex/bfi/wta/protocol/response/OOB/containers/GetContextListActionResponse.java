/*
 * Holds one GetContextListActionResponseObject bound by Gson to the JSON key "response", read and
 * replaced through the getter and setter.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.GetContextListActionResponseObject;
import com.google.gson.annotations.SerializedName;

public class GetContextListActionResponse {

    /**
     * Starts null and stays null if the incoming JSON lacks "response".
     */
    @SerializedName("response")
    private GetContextListActionResponseObject response;

    public GetContextListActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(GetContextListActionResponseObject response) {
        this.response = response;
    }
}
