package com.talnora.fpl.ita.secu.bw.client.exceptions;

/**
 * Checked base of every error raised by the Black&White client.
 */
public class BlackWhiteException extends Exception {

    public BlackWhiteException() {
        super();
    }

    public BlackWhiteException(String message) {
        super(message);
    }

    /**
     * Takes an Exception, not any Throwable; the message becomes the cause's toString().
     */
    public BlackWhiteException(Exception e) {
        super(e);
    }

    public BlackWhiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
