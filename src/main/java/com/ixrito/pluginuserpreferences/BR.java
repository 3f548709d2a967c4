/*
 * Holds integer ids for two binding names: _all is 0 and menuEntry is 1.
 */
package com.ixrito.pluginuserpreferences;

public class BR {
  public static final int _all = 0;

  public static final int menuEntry = 1;
}
