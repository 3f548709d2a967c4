package com.talnora.fpl.ita.secu.bw.client.safe.exceptions;

/**
 * The key pair of the safe could not be created, found or read.
 */
public class InternalInitSafeException extends SafeException {

  public InternalInitSafeException(String msg) {
    super(msg);
  }

  /**
   * Passes the cause on to SafeException along with the message.
   */
  public InternalInitSafeException(String msg, Exception cause) {
    super(msg, cause);
  }
}
