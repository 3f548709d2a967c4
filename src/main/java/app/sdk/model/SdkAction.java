package app.sdk.model;

/**
 * @description Methods of the SDK Notify method.
 */
public enum SdkAction {

    /**
     * Each constant carries the string sent to the SDK as its action value.
     */
    FRAUD("FRAUD"),
    UPDATE_PUSH_ID("UPDATE_PUSH_ID"),
    GEN_OTP("GEN_OTP"),
    PUSH_SMS("PUSH_SMS");

    private String mValue;

    SdkAction(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

}
