/*
 * Contract for checking, requesting and bulk-checking runtime permissions.
 */
package com.ixrito.composer.coreapi.permissions;

public interface Permissions {
    boolean isMarshmallowDevice();
    boolean hasPermission( String permission );
    void reqPermissions( String[] permissions) ;
    void checkBulkPermissions(String permissions[]);
}
