/*
 * SafeException subclass whose constructor only forwards the message to SafeException.
 */
package com.talnora.fpl.ita.secu.bw.client.safe.exceptions;

public class InternalErrorSafeException extends SafeException {

  public InternalErrorSafeException(String msg) {
    super(msg);
  }
}
