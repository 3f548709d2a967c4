/*
 * Integer ids for data-binding variables; DataBinderMapperImpl maps id 0 to the name _all.
 */
package com.ixrito.plugincdnadsprovider;

public class BR {
  public static final int _all = 0;

  public static final int menuEntry = 1;
}
