/*
 * SafeException subclass that adds nothing but passing its message up.
 */
package com.talnora.fpl.ita.secu.bw.client.safe.exceptions;

public class InvalidArgumentSafeException extends SafeException {

  public InvalidArgumentSafeException(String msg) {
    super(msg);
  }
}
