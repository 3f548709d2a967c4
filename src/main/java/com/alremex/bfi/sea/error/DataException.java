package com.alremex.bfi.sea.error;

public final class DataException extends Exception {
    public DataException(String message) {
        super(message);
    }
}
