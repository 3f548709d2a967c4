/*
 * Envelope mapping the JSON key "response" to an UninstallSecretsActionResponseObject; callers
 * reach it only through the plain getter and setter.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.UninstallSecretsActionResponseObject;
import com.google.gson.annotations.SerializedName;

/**
 * challenges user to authenticate, to uninstall the secrets
 */

public class UninstallSecretsActionResponse {

    /**
     * Starts null and stays null unless the JSON provides "response" or setResponse is called.
     */
    @SerializedName("response")
    private UninstallSecretsActionResponseObject response;

    public UninstallSecretsActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(UninstallSecretsActionResponseObject response) {
        this.response = response;
    }
}
