/*
 * Constant ids for the binding properties _all and menuEntry.
 */
package com.ixrito.pluginbankcdn;

public class BR {
  public static final int _all = 0;

  public static final int menuEntry = 1;
}
