/*
 * SafeException subclass that adds nothing but passing its message up.
 */
package com.talnora.fpl.ita.secu.bw.client.safe.exceptions;

public class FailedIntegritySafeException extends SafeException {

  public FailedIntegritySafeException(String msg) {
    super(msg);
  }
}
