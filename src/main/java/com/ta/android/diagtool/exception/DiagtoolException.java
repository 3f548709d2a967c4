package com.ta.android.diagtool.exception;

/**
 * A wrong use of Diagtool, with its reason.
 */
public class DiagtoolException extends Exception {

    /**
     * The message is the only detail carried; there is no cause.
     */
    public DiagtoolException(String message) {
        super(message);
    }
}
