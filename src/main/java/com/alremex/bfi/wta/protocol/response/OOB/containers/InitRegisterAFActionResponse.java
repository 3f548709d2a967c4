/*
 * Envelope mapping the top-level JSON key "response" onto an InitRegisterAFActionResponseObject,
 * exposed through a getter and setter.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.InitRegisterAFActionResponseObject;
import com.google.gson.annotations.SerializedName;

/**
 * First step of registering Additional Factor.
 */

public class InitRegisterAFActionResponse {

    /**
     * Stays null unless parsed JSON supplies "response" or setResponse is called.
     */
    @SerializedName("response")
    private InitRegisterAFActionResponseObject response;

    public InitRegisterAFActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(InitRegisterAFActionResponseObject response) {
        this.response = response;
    }
}
