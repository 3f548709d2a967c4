/*
 * Pairs each two-digit SDK return code with its label, from "00" for OK to "99" for KO.
 */
package com.ta.android.code;

/**
 * Return codes the SDK sets on its responses, with their labels.
 */
public enum ReturnCode {
    RC_00_OK("00", "OK"),
    RC_10_ACTIVATION_REQUIRED("10", "ACTIVATION_REQUIRED"),
    RC_83_SDK_INIT_FAILED("83", "SDK_INIT_FAILED"),
    RC_91_NETWORK("91", "NETWORK_ERROR"),
    RC_99_KO("99", "KO");

    /**
     * Two-digit code string as set on responses.
     */
    private final String code;
    private final String label;

    ReturnCode(String code, String label) {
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
