package com.ixrito.pluginwebservicesremote;

/**
 * Generated data binding resource ids.
 */
public class BR {
    /**
     * Id 0 is reserved for the "_all" binding that refreshes every bound property.
     */
    public static final int _all = 0;
    public static final int menuEntry = 1;
}
