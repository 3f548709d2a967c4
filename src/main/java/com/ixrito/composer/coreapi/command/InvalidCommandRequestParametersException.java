package com.ixrito.composer.coreapi.command;

/**
 * Exception launch when parameters passed to the command are invalid.
 */
public class InvalidCommandRequestParametersException extends Exception {

    /**
     * Thrown when the parameters given to a command fail its checks.
     */
    public InvalidCommandRequestParametersException() {
    }

    public InvalidCommandRequestParametersException(String detailMessage) {
        super(detailMessage);
    }

    public InvalidCommandRequestParametersException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
