/*
 * Holds the integer ids for data-binding variables: 0 for all, 1 for menuEntry.
 */
package com.ixrito.pluginwatchextension;

public class BR {
  public static final int _all = 0;

  public static final int menuEntry = 1;
}
