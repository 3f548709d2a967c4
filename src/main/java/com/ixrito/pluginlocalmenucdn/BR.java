/*
 * Data binding variable ids: 0 for _all, 1 for menuEntry.
 */
package com.ixrito.pluginlocalmenucdn;

public class BR {
  public static final int _all = 0;

  public static final int menuEntry = 1;
}
