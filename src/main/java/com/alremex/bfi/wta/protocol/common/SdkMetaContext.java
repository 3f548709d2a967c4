package com.alremex.bfi.wta.protocol.common;

import com.google.gson.annotations.SerializedName;

/**
 * Key and value of one meta context entry of a profile, transaction or context.
 */
public class SdkMetaContext {

    /**
     * Filled through setters after creation; the annotations keep the JSON names "key" and "value"
     * if the fields are renamed.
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

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
