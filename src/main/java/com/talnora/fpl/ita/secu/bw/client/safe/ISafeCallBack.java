package com.talnora.fpl.ita.secu.bw.client.safe;

import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.SafeException;

/**
 * Told the state of a safe once it is built or reinitialized.
 */
public interface ISafeCallBack {

  void onReady(ISafeAPI safe);

  void onNotReady(ISafeAPI safe);

  void onExpired(ISafeAPI safe);

  void onBlocked(ISafeAPI safe);

  /**
   * Unlike the state callbacks, this one also receives the SafeException itself.
   */
  void onUnexpectedError(ISafeAPI safe, SafeException e);
}
