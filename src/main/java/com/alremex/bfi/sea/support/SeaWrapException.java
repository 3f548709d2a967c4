package com.alremex.bfi.sea.support;

/**
 * Unchecked wrapper that lets a checked cause travel through code that cannot declare it.
 */
public final class SeaWrapException extends RuntimeException {

    /**
     * Cree une nouvelle exception avec une cause
     */
    public SeaWrapException(Throwable cause) {
        super(cause);
    }

    /**
     * Cree une nouvelle exception avec un message et une cause
     */
    public SeaWrapException(String message, Throwable cause) {
        super(message, cause);
    }

}
