/*
 * Envelope whose JSON key "response" Gson maps to a RegisterPinActionResponseObject, read and
 * replaced through the getter and setter.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.RegisterPinActionResponseObject;
import com.google.gson.annotations.SerializedName;

/**
 * Register a PIN code in SHW.
 */
public class RegisterPinActionResponse {

    /**
     * Package-private, so same-package code may assign it directly; null until then.
     */
    @SerializedName("response")
    RegisterPinActionResponseObject response;

    public RegisterPinActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(RegisterPinActionResponseObject response) {
        this.response = response;
    }
}
