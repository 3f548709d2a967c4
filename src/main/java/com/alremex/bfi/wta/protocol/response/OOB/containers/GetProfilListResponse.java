/*
 * Binds the JSON key "response" to a GetProfilListResponseObject. The field is pre-built, so
 * callers get an empty object instead of null by default.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.GetProfilListResponseObject;
import com.google.gson.annotations.SerializedName;

/**
 * Get the list of registered profiles.
 */
public class GetProfilListResponse {

    /**
     * A payload without "response" leaves this initial instance in place, though setResponse may
     * still store null.
     */
    @SerializedName("response")
    private GetProfilListResponseObject response = new GetProfilListResponseObject();

    public GetProfilListResponseObject getResponse() {
        return response;
    }

    public void setResponse(GetProfilListResponseObject response) {
        this.response = response;
    }
}
