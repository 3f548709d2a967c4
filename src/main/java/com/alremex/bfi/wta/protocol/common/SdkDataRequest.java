package com.alremex.bfi.wta.protocol.common;

/**
 * One key and value handed to an SDK operation.
 */
public class SdkDataRequest {

    /**
     * Key and value stay null until set, and nothing here checks them.
     */
    private String key;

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
