/*
 * Defines a checked exception that keeps an error code and a message string in its own fields.
 */
package com.alremex.bfi.wta.protocol.exception;

/**
 * Exception carrying an error code and its message.
 */
public final class CodedException extends Exception {
    private String code;
    private String message;

    public CodedException(String code, String message) {
        // super() passes no message, so Throwable's getMessage() returns null; the text can only
        // be read through getErrorMessage().
        super();
        this.code = code;
        this.message = message;
    }

    public final String getErrorMessage() {
        return message;
    }

    public final String getCode() {
        return code;
    }
}
