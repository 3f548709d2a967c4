/*
 * SafeException subtype whose message constructor logs to the shared NativeSafe logger.
 */
package com.talnora.fpl.ita.secu.bw.client.safe.exceptions;

public class WrongKeysetSafeException extends SafeException {

  public WrongKeysetSafeException(String msg) {

    super(msg);
  }
}
