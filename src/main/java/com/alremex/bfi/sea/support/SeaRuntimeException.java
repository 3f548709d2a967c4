package com.alremex.bfi.sea.support;

/**
 * Unchecked SEA failure, usable with a message, a cause, or both.
 */
public final class SeaRuntimeException extends RuntimeException {

    /**
     * Cree une nouvelle exception avec une cause
     */
    public SeaRuntimeException(Throwable cause) {
        super(cause);
    }

    /**
     * Cree une nouvelle exception avec un message et une cause
     */
    public SeaRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Cree une nouvelle exception avec un message
     */
    public SeaRuntimeException(String message) {
        super(message);
    }

}
