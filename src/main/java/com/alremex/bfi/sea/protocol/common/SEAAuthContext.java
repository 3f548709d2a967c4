package com.alremex.bfi.sea.protocol.common;

import com.google.gson.annotations.SerializedName;

/**
 * Clear authentication context of a transaction: the content shown to the user.
 */
public class SEAAuthContext {

    /**
     * No setter: the text comes only from the JSON key "context" through Gson.
     */
    @SerializedName("context")
    private String context;

    public String getContext() {
        return context;
    }
}
