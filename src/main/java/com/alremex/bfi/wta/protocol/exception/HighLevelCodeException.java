/*
 * Defines a checked exception whose only payload is a CodeErrorHighLevel value, read back with
 * getLevel().
 */
package com.alremex.bfi.wta.protocol.exception;

import com.alremex.bfi.wta.protocol.codeError.CodeErrorHighLevel;

/**
 * Exception to output {@link CodeErrorHighLevel}.
 */
public class HighLevelCodeException extends Exception {

    private CodeErrorHighLevel level;

    public HighLevelCodeException(CodeErrorHighLevel level) {
        // No message or cause is set, and level is stored without a null check.
        super();
        this.level = level;
    }

    public final CodeErrorHighLevel getLevel() {
        return level;
    }
}
