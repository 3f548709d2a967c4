package com.ta.android.network;

/**
 * Return code and label that the server answered a request with.
 */
public class NetworkStatus {

    /**
     * Kept as the server's text, so it compares with ReturnCode.getCode() without parsing.
     */
    private final String code;
    private final String label;

    public NetworkStatus(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
