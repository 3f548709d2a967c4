package com.talnora.fpl.ita.secu.bw.client.safe;

/**
 * The states of a safe.
 */
public enum SafeState {
  /**
   * Declaration order fixes ordinal() and compareTo, so reordering changes both.
   */
  NOT_READY, INITIALIZED, READY, EXPIRED, ERROR, BLOCKED
}
