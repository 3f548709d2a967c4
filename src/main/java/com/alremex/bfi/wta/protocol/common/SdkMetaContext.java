package com.alremex.bfi.wta.protocol.common;

import com.google.gson.annotations.SerializedName;

/**
 * Key and value of one meta context entry of a profile, transaction or context.
 */
public class SdkMetaContext {

    @SerializedName("key")
    private String key;

    @SerializedName("value")
    private String value;

    public SdkMetaContext(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
