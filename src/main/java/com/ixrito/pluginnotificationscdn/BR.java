/*
 * Holds integer ids for data-binding properties, with _all as 0 and menuEntry as 1.
 */
package com.ixrito.pluginnotificationscdn;

public class BR {
  public static final int _all = 0;

  public static final int menuEntry = 1;
}
