package com.teldatec.pushnotifs;

/**
 * Thrown when a setting of the push SDK is read before its configuration was loaded.
 */
public class TeldatecPushNotifManagerNotInitializedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers are not forced to catch or declare it.
     */
    public TeldatecPushNotifManagerNotInitializedException(String message) {
        super(message);
    }
}
