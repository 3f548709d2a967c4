package app.sdk.model;

/**
 * @description Profile information fields that can be requested from the SDK.
 */
public enum ProfileField {
    /**
     * The value is the field key string that getValue returns for the SDK.
     */
    TERMINAL_NAME("terminalName"),
    PROFILE_NAME("profileName"),
    SEA_ID("seaId"),
    SEA_TERMINAL_INFORMATION("seaTerminalInformation");

    private String mValue;

    ProfileField(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
