/*
 * Holds one key and value set at construction, with getters only; the SerializedName annotations
 * pin the JSON names Gson reads and writes, so the Java fields can be renamed.
 */
package com.alremex.bfi.wta.protocol.common;

import com.google.gson.annotations.SerializedName;

/**
 * One key and value returned by an SDK operation.
 */
public class SdkDataResponse {

    @SerializedName("key")
    private String key;

    @SerializedName("value")
    private String value;

    public SdkDataResponse(String key, String value) {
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
