/*
 * Envelope whose single JSON key, "response", Gson binds to a GetChallengeKeyActionResponseObject;
 * the getter and setter read and replace it.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.GetChallengeKeyActionResponseObject;
import com.google.gson.annotations.SerializedName;

public class GetChallengeKeyActionResponse {

    /**
     * Package-private, so same-package code can bypass the accessors; null until assigned.
     */
    @SerializedName("response")
    GetChallengeKeyActionResponseObject response;

    public GetChallengeKeyActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(GetChallengeKeyActionResponseObject response) {
        this.response = response;
    }
}
