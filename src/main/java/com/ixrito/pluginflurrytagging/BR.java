/*
 * Integer ids for data-binding properties: 0 for all, 1 for menuEntry.
 */
package com.ixrito.pluginflurrytagging;

public class BR {
  public static final int _all = 0;

  public static final int menuEntry = 1;
}
