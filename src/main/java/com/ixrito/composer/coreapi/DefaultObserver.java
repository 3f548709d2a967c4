/*
 * Supplies no-op onNext and onCompleted and logs errors at debug level under the class's simple
 * name, so subclasses override only the callbacks they need.
 */
package com.ixrito.composer.coreapi;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.logger.CdnLog;

import rx.Observer;

public class DefaultObserver<T extends ActionResult> implements Observer<T> {
    @Override
    public void onCompleted() { }

    @Override
    public void onError(Throwable e) {
        CdnLog.d(DefaultObserver.class.getSimpleName(), e.getMessage(), e);
    }

    @Override
    public void onNext(T result) { }
}
