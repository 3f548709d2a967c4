/*
 * Checked exception that ODSRequestManager.send throws when a batched call reports a
 * non-application error or the worker thread catches a runtime failure.
 */
package com.teldatec.ods.io;

public class ODSException extends Exception {

    private static final long serialVersionUID = 1L;

    public ODSException() {
        super();
    }

    public ODSException(String message) {
        super(message);
    }

    public ODSException(Throwable cause) {
        super(cause);
    }

    public ODSException(String message, Throwable cause) {
        super(message, cause);
    }

}
