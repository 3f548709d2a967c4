/*
 * Turns each Rx notification into a subscription to a stored Observable: onNext, onError and
 * onCompleted each subscribe to their own action when it is set and do nothing when it is null.
 * The received item or error is never passed on, and E and C only type the stored observables.
 */
package com.ixrito.composer.coreapi;

import rx.Observable;
import rx.Observer;

public class GenericObserver<T, E, C> implements Observer<T> {

    private Observable<T> onNextAction;
    private Observable<E> onErrorAction;
    private Observable<C> onCompleteAction;

    /**
     * All three actions start null, making every callback a no-op until the setters are used.
     */
    public GenericObserver() {

    }

    public GenericObserver(Observable<T> onNextAction) {
        this.onNextAction = onNextAction;
    }

    public GenericObserver(Observable<T> onNextAction, Observable<E> onErrorAction) {
        this.onNextAction = onNextAction;
        this.onErrorAction = onErrorAction;
    }

    public GenericObserver(Observable<T> onNextAction,
                           Observable<E> onErrorAction,
                           Observable<C> onCompleteAction) {
        this.onNextAction = onNextAction;
        this.onErrorAction = onErrorAction;
        this.onCompleteAction = onCompleteAction;
    }

    public Observable<T> getOnNextAction() {
        return onNextAction;
    }

    public void setOnNextAction(Observable<T> onNextAction) {
        this.onNextAction = onNextAction;
    }

    public Observable<E> getOnErrorAction() {
        return onErrorAction;
    }

    public void setOnErrorAction(Observable<E> onErrorAction) {
        this.onErrorAction = onErrorAction;
    }

    public Observable<C> getOnCompleteAction() {
        return onCompleteAction;
    }

    public void setOnCompleteAction(Observable<C> onCompleteAction) {
        this.onCompleteAction = onCompleteAction;
    }

    @Override
    public void onCompleted() {
        if(onCompleteAction != null) {
            onCompleteAction.subscribe();
        }
    }

    @Override
    public void onError(Throwable error) {
        if(onErrorAction != null) {
            // The Throwable is dropped; only the action's own subscription runs.
            onErrorAction.subscribe();
        }
    }

    @Override
    public void onNext(T next) {
        if(onNextAction != null) {
            // Each call subscribes again, so a cold action re-runs its work: three items mean
            // three subscriptions to onNextAction.
            onNextAction.subscribe();
        }
    }
}
