/*
 * Holds the integer ids of data-binding variables, where 0 is _all.
 */
package com.ixrito.pluginoob;

public class BR {
  public static final int _all = 0;

  public static final int menuEntry = 1;
}
