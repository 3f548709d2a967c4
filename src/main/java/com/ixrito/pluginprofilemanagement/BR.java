/*
 * Integer ids for bindable properties: 0 for all and 1 for menuEntry.
 */
package com.ixrito.pluginprofilemanagement;

public class BR {
  public static final int _all = 0;

  public static final int menuEntry = 1;
}
