/*
 * SafeException subclass that adds nothing but passing its message up.
 */
package com.talnora.fpl.ita.secu.bw.client.safe.exceptions;

public class InternalEncodingSafeException extends SafeException {

  public InternalEncodingSafeException(String msg) {
    super(msg);
  }
}
