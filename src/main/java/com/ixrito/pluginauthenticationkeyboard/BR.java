/*
 * Integer ids for data-binding properties; id 0 matches the "_all" entry in DataBinderMapperImpl's
 * lookup.
 */
package com.ixrito.pluginauthenticationkeyboard;

public class BR {
  public static final int _all = 0;

  public static final int menuEntry = 1;
}
