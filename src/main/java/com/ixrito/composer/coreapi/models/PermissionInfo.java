/*
 * Holds a permission name together with rx Observables for the success, failure and
 * never-ask-again outcomes, plus a consumed flag. Success emits T, while failure and
 * never-ask-again share type R. Nothing here subscribes to the observables or checks the
 * permission; every field can be replaced through its setter.
 */
package com.ixrito.composer.coreapi.models;

import rx.Observable;

public class PermissionInfo<T, R> {

    private String permissionName;
    private Observable<T> successObservable;
    private Observable<R> failObservable;
    private Observable<R> neverAskAgainObservable;
    /**
     * Starts false and changes only through setConsumed.
     */
    private boolean consumed;

    /**
     * Leaves the never-ask-again observable null, so readers of getNeverAskAgainObservable must
     * handle null.
     */
    public PermissionInfo(String permissionName, Observable<T> successObservable, Observable<R> failObservable) {
        this.permissionName = permissionName;
        this.successObservable = successObservable;
        this.failObservable = failObservable;
        this.neverAskAgainObservable = null;
    }

    /**
     * Same as the three-argument form but also takes the never-ask-again observable.
     */
    public PermissionInfo(String permissionName, Observable<T> successObservable, Observable<R> failObservable, Observable<R> neverAskAgainObservable) {
        this.permissionName = permissionName;
        this.successObservable = successObservable;
        this.failObservable = failObservable;
        this.neverAskAgainObservable = neverAskAgainObservable;
    }

    public Observable<R> getFailObservable() {
        return failObservable;
    }

    public Observable<R> getNeverAskAgainObservable() {
        return neverAskAgainObservable;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public Observable<T> getSuccessObservable() {
        return successObservable;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    public void setFailObservable(Observable<R> failObservable) {
        this.failObservable = failObservable;
    }

    public void setNeverAskAgainObservable(Observable<R> neverAskAgainObservable) {
        this.neverAskAgainObservable = neverAskAgainObservable;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    public void setSuccessObservable(Observable<T> successObservable) {
        this.successObservable = successObservable;
    }
}
