package com.alremex.bfi.sea.error;

public final class FormatException extends Exception {
    public FormatException(String message) {
        super(message);
    }
}
