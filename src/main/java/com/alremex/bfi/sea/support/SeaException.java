package com.alremex.bfi.sea.support;

/**
 * Checked exception for SEA failures; callers must declare or catch it, unlike the runtime
 * variants below.
 */
public final class SeaException extends Exception {

    /**
     * Cree une nouvelle exception avec un message et une cause
     */
    public SeaException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Cree une nouvelle exception avec un message
     */
    public SeaException(String message) {
        super(message);
    }

}
