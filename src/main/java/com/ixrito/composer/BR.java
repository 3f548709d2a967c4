/*
 * Data-binding property ids: _all is 0, menuEntry is 1.
 */
package com.ixrito.composer;

public class BR {
  public static final int _all = 0;

  public static final int menuEntry = 1;
}
