/*
 * Integer ids for data-binding variables, matching the names in DataBinderMapperImpl.
 */
package com.ixrito.templateoriginalcdn;

public class BR {
  public static final int _all = 0;

  public static final int menuEntry = 1;
}
