package com.talnora.fpl.ita.secu.bw.client.safe.dictionnaries;

/**
 * The kinds of safe; the id is handed to the native safe.
 */
public enum SafeType {
  /** A safe whose key pair is kept by MediumKeySafeManager. */
  MEDIUM(1);

  private int id;

  /**
   * The native safe reads this id, so ids must stay stable.
   */
  private SafeType(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }
}
