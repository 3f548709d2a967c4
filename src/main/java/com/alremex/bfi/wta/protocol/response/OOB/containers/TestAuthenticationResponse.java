package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.TestAuthenticationResponseObject;
import com.google.gson.annotations.SerializedName;

/**
 * return all biometrics required authentication modes
 * so as to check their recording status in the authentication
 * SecureHardWare
 */

public class TestAuthenticationResponse {

    /**
     * Gson reads the "response" key into this field, and if the reply omits it, getResponse
     * returns null.
     */
    @SerializedName("response")
    private TestAuthenticationResponseObject response;

    public TestAuthenticationResponseObject getResponse() {
        return response;
    }

    public void setResponse(TestAuthenticationResponseObject response) {
        this.response = response;
    }

}
