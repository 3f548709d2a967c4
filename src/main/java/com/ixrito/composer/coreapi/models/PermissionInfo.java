package com.ixrito.composer.coreapi.models;

import k.d_2;

/**
 * Holds one permission name with the observables for its grant, denial and never-ask-again
 * outcomes. T is the success type and R is shared by both failure paths.
 */
public class PermissionInfo<T, R> {

    private String permissionName;
    private d_2<T> successObservable;
    private d_2<R> failObservable;
    private d_2<R> neverAskAgainObservable;
    /**
     * The consumed flag starts false and is changed only through the setter.
     */
    private boolean consumed;

    /**
     * Without a never-ask-again observable that getter returns null, so callers must check for it.
     */
    public PermissionInfo(String permissionName, d_2<T> successObservable, d_2<R> failObservable) {
        this.permissionName = permissionName;
        this.successObservable = successObservable;
        this.failObservable = failObservable;
        this.neverAskAgainObservable = null;
    }

    public PermissionInfo(String permissionName, d_2<T> successObservable, d_2<R> failObservable, d_2<R> neverAskAgainObservable) {
        this.permissionName = permissionName;
        this.successObservable = successObservable;
        this.failObservable = failObservable;
        this.neverAskAgainObservable = neverAskAgainObservable;
    }

    public d_2<R> getFailObservable() {
        return failObservable;
    }

    public d_2<R> getNeverAskAgainObservable() {
        return neverAskAgainObservable;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public d_2<T> getSuccessObservable() {
        return successObservable;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    public void setFailObservable(d_2<R> failObservable) {
        this.failObservable = failObservable;
    }

    public void setNeverAskAgainObservable(d_2<R> neverAskAgainObservable) {
        this.neverAskAgainObservable = neverAskAgainObservable;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    public void setSuccessObservable(d_2<T> successObservable) {
        this.successObservable = successObservable;
    }
}
