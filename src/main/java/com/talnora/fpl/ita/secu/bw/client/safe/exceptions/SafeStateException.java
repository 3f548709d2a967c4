package com.talnora.fpl.ita.secu.bw.client.safe.exceptions;

import com.talnora.fpl.ita.secu.bw.client.safe.SafeState;

/**
 * An operation was called in a state of the safe that does not allow it.
 */
public class SafeStateException extends SafeException {

  /**
   * The format string takes the operation first, then the state.
   */
  public SafeStateException(String operation, SafeState state) {
    super(String.format(SafeErrorMessage.SAFE_STATE_ERROR_MSG, operation, state));
  }
}
