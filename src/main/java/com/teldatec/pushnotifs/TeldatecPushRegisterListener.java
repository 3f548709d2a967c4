package com.teldatec.pushnotifs;

/**
 * Told of the outcome of TeldatecPushNotifManager.register.
 */
public interface TeldatecPushRegisterListener {

    /**
     * Gets the failure's message, which may be the text "null".
     */
    void onRegisterFailure(String errorMessage);

    void onRegisterSuccess(String registerToken);
}
