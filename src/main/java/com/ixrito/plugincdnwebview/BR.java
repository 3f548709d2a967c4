/*
 * Integer ids for bindable properties, counted from zero upward.
 */
package com.ixrito.plugincdnwebview;

public class BR {
  public static final int _all = 0;

  public static final int menuEntry = 1;
}
