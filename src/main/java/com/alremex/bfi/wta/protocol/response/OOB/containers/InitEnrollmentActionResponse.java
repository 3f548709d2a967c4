/*
 * Binds the JSON key "response" to an InitEnrollmentActionResponseObject. The accessors use a
 * lowercase "r", spelled getresponse and setresponse.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.InitEnrollmentActionResponseObject;
import com.google.gson.annotations.SerializedName;

/**
 * register fingerprints with the service
 */

public class InitEnrollmentActionResponse {

    /**
     * Null until assigned; Gson fills it by field name, regardless of how the accessors are
     * spelled.
     */
    @SerializedName("response")
    private InitEnrollmentActionResponseObject response;

    public InitEnrollmentActionResponseObject getresponse() {
        return response;
    }

    public void setresponse(InitEnrollmentActionResponseObject response) {
        this.response = response;
    }
}
