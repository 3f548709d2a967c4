/*
 * Gson-mapped holder of a single trusted data string, read from and written to the JSON field
 * "data".
 */
package com.alremex.bfi.sea.protocol.common;

import com.google.gson.annotations.SerializedName;

/**
 * Trusted (encrypted) data block, carried base64-encoded.
 */
public class SEATrustedData {

    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
