/*
 * Holds a TestAuthenticationWithAFActionResponseObject that Gson binds to the top-level JSON key
 * "response", so a whole message converts to this envelope and back; access is through the getter
 * and setter.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.TestAuthenticationWithAFActionResponseObject;
import com.google.gson.annotations.SerializedName;

/**
 * challenges user on authentication modes as authentication factors
 */

public class TestAuthenticationWithAFActionResponse {

    /**
     * Null until setResponse assigns it or a payload containing "response" is parsed.
     */
    @SerializedName("response")
    private TestAuthenticationWithAFActionResponseObject response;

    public TestAuthenticationWithAFActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(TestAuthenticationWithAFActionResponseObject response) {
        this.response = response;
    }
}
