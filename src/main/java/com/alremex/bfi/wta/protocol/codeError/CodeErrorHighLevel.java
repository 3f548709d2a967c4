package com.alremex.bfi.wta.protocol.codeError;

/**
 * High level error codes of the SDK: the code handed to the application and its tag.
 */
public enum CodeErrorHighLevel {
    /**
     * Each constant pairs the numeric code string handed to the application with its tag.
     */
    ERROR_INVALID_PARAM("86", "INVALID_PARAM"),
    ERROR_TECHNICAL("99", "TECHNICAL_ERROR");

    private final String value;
    private final String tag;

    CodeErrorHighLevel(String value, String tag) {
        this.value = value;
        this.tag = tag;
    }

    public String getValue() {
        return value;
    }

    public String getTag() {
        return tag;
    }
}
