/*
 * Holds integer binding ids: zero for all properties, one for menuEntry.
 */
package com.ixrito.pluginnativefunctions;

public class BR {
  public static final int _all = 0;

  public static final int menuEntry = 1;
}
