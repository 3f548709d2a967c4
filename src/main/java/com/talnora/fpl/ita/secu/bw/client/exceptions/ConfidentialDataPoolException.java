package com.talnora.fpl.ita.secu.bw.client.exceptions;

/**
 * Raised when a confidential data handle is not in the native pool.
 */
public class ConfidentialDataPoolException extends BlackWhiteException {
    public ConfidentialDataPoolException(String detail) {
        // The detail is appended right after the fixed prefix, with no separator added.
        super(ErrorMessages.CONF_DATA_POOL + detail);
    }
}
