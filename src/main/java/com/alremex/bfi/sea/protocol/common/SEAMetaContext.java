package com.alremex.bfi.sea.protocol.common;

import com.google.gson.annotations.SerializedName;

/**
 * Key and value of one meta context entry of a profile, transaction or context.
 */
public class SEAMetaContext {

    /**
     * Both fields are set from JSON by Gson; a key absent from the JSON leaves its field null.
     */
    @SerializedName("key")
    private String key;

    @SerializedName("value")
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
