/*
 * Maps the SDK's string result codes to named constants, and get looks a constant up by its exact
 * code string. Most codes are two digits, a few are SEA_P_ strings, and every constant here
 * carries resource 0.
 */
package app.sdk.model;

import android.text.TextUtils;

/**
 * @description A compilation of error codes used by the SDK.
 */
public enum SdkErrorCode {
    ERROR_INCORRECT_OTP("01", 0),
    WARN_ALREADY_ENROL("02", 0),
    ERROR_MAX_ENROL_REACHED("03", 0),
    ERROR_INVALID_FORMAT_PIN("04", 0),
    DOWNLOAD_CONF_SDK_IN_PROGRESS("05", 0),
    INSTALLATION_CONF_IN_PROGRESS("06", 0),
    ERROR_ACTIVATION_FAILURE("07", 0),
    ERROR_INVALID_CONTEXT_DATA("08", 0),
    ERROR_ACTIVATION_REQUIRED("10", 0),
    ERROR_MAX_OTP_REACHED("12", 0),
    ERROR_EXPIRED_OTP("13", 0),
    ERROR_ERROR_PROFILES("16", 0),
    ERROR_INTEGRITY_CHECK("81", 0),
    ERROR_LOCK_ERROR("82", 0),
    ERROR_SDK_INIT_FAILED("83", 0),
    ERROR_INVALID_PARAM("86", 0),
    WARN_AUTH_REQUIRED("89", 0),
    ERROR_SECURITY_TRC("90", 0),
    ERROR_NETWORK("91", 0),
    ERROR_PIN_EXPIRED("92", 0),
    ERROR_TRS_NOT_AVAILABLE("93", 0),
    ERROR_CHECKVERSION_FORCE("94", 0),
    /**
     * These three use text codes, so they match only that exact, case-sensitive string.
     */
    ERROR_OPTIONAL_CHECKVERSION("SEA_P_CVE_01", 0),
    ERROR_PIN_MAX_TRY_REACHED("SEA_P_INT_01", 0),
    ERROR_PIN_INCORRECT("SEA_P_AUT_01", 0),
    ERROR_SERVER_MAINTENANCE("95", 0),
    ERROR_LOCKED_STATUS("96", 0),
    ERROR_TIMEOUT("97", 0),
    ERROR_REVOKED_STATUS("98", 0),
    ERROR_TECHNICAL("99", 0),
    /**
     * OK_WS_INTERCEPT_ACTION and OK share "00". Because get scans in declaration order, get("00")
     * yields OK_WS_INTERCEPT_ACTION and never OK.
     */
    OK_WS_INTERCEPT_ACTION("00", 0),
    OK("00", 0);

    private String errorCode;
    private int errorResource;

    SdkErrorCode(String errorCode, int errorResource) {
        this.errorCode = errorCode;
        this.errorResource = errorResource;
    }

    /**
     * Null or empty input and any unmatched code return null, so callers must handle null. For
     * example, "1" does not match "01".
     */
    public static SdkErrorCode get(String errorCode) {
        if (!TextUtils.isEmpty(errorCode))
            for (SdkErrorCode type : SdkErrorCode.values())
                if (type.errorCode.equals(errorCode))
                    return type;
        return null;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getErrorResource() {
        return errorResource;
    }

}
