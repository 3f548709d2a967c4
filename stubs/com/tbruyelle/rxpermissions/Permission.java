// Stand-in for com.tbruyelle.rxpermissions (not served here): the members this app calls.
package com.tbruyelle.rxpermissions;

/**
 * Unlike the library's class, this one has no equals or hashCode, so two instances never compare
 * equal.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
