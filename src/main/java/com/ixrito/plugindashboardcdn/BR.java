/*
 * Integer identifiers for binding variables: _all is 0 and menuEntry is 1.
 */
package com.ixrito.plugindashboardcdn;

public class BR {
  public static final int _all = 0;

  public static final int menuEntry = 1;
}
