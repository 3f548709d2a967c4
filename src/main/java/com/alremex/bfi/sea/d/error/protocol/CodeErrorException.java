package com.alremex.bfi.sea.d.error.protocol;

import com.alremex.bfi.wta.protocol.codeError.CodeErrorLowLevel;

public final class CodeErrorException extends Exception {
    private CodeErrorLowLevel lowLevel;

    public CodeErrorException() {

    }

    public CodeErrorException(String message) {
        super(message);
    }

    public CodeErrorException(String message, CodeErrorLowLevel lowLevel) {
        super(message);
        this.lowLevel = lowLevel;
    }

    /**
     * Access to low level
     * 
     * @return code error low level, can be null
     */
    public final CodeErrorLowLevel getLowLevel() {
        return lowLevel;
    }
}
