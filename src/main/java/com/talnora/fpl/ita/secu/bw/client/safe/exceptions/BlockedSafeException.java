package com.talnora.fpl.ita.secu.bw.client.safe.exceptions;

/**
 * The keystore refused the operation (locked device).
 */
public class BlockedSafeException extends SafeException {

  /**
   * No message is given; callers tell this failure apart by its type alone.
   */
  public BlockedSafeException() {
    super();
  }
}
