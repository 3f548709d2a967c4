/*
 * Integer ids for bindable properties, where 0 is the catch-all "_all".
 */
package com.ixrito.plugincompatibilitycdn;

@SuppressWarnings("ALL")
public class BR {
  public static final int _all = 0;

  public static final int menuEntry = 1;
}
