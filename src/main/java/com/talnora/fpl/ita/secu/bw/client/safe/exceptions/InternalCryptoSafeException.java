/*
 * SafeException subclass whose constructor only forwards the message to SafeException.
 */
package com.talnora.fpl.ita.secu.bw.client.safe.exceptions;

public class InternalCryptoSafeException extends SafeException {

  public InternalCryptoSafeException(String msg) {
    super(msg);
  }
}
