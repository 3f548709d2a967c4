package com.alremex.bfi.sea.error;

/**
 * Wrapped Runtime exception
 * 
 */
public final class WrappedRuntimeException extends RuntimeException {

    public WrappedRuntimeException(Throwable ex) {
        super(ex);
    }
}
