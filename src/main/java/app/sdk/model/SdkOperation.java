/*
 * Names each SDK operation by the string getValue returns, grouped by prefix into enrolment,
 * configuration, authentication and PIN operations.
 */
package app.sdk.model;

/**
 * @description Names of the SDK operations.
 */
public enum SdkOperation {

    ENROL_INIT_ACTIVATION("initActivation"),
    ENROL_PUSH_ACTIVATION_DATA("pushActivationData"),
    ENROL_ACTIVATE("activate"),
    ENROL_DEACTIVATE("deactivate"),
    ENROL_REGISTER_PIN("registerPin"),
    ENROL_GET_STATUS_ACTIVATION("getStatusActivation"),
    /**
     * Value and constant name differ here: the string is "cancel".
     */
    ENROL_CANCEL_ACTIVATION("cancel"),
    CONFIG_CHECK_SDK("checkSDK"),
    CONFIG_RETRIEVE_SSE_INFO("retrieveSSEInfo"),
    CONFIG_UPDATE_SSE_INFO("updateSSEInfo"),
    CONFIG_GET_PROFILES("getProfiles"),
    CONFIG_NOTIFY("notify"),
    CONFIG_SET_HEADERS("setHeaders"),
    AUTH_GET_TRANSACTIONS("getTransactions"),
    AUTH_GET_CONTEXTS("getContexts"),
    AUTH_REFUSE("refuse"),
    AUTH_ACCEPT("accept"),
    PIN_INIT_CHANGE_PIN("initChangePin"),
    PIN_CHECK_PIN("checkPin"),
    PIN_CHANGE_PIN("changePin");

    private String mValue;

    SdkOperation(String value) {
        mValue = value;
    }

    /**
     * Returns the fixed string given at declaration; there is no reverse lookup from string to
     * constant.
     */
    public String getValue() {
        return mValue;
    }
}
