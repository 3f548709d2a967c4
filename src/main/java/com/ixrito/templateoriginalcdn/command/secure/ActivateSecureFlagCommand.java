/*
 * Turns on FLAG_SECURE for the main controller's window and reports SUCCEED, then completion. The
 * work sits inside Observable.create, so nothing changes until the stream is subscribed, and each
 * subscription sets the flag again.
 */
package com.ixrito.templateoriginalcdn.command.secure;

import android.view.Window;
import android.view.WindowManager;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.template.BaseTemplate;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Command to activate the secure flag on the main controller's window
 */

public class ActivateSecureFlagCommand extends BaseCommand {

    @Override
    public Observable<ActionResult> runAsPromise() {
        // Subscribing and observing on the Android main thread keeps both the window change and
        // the result delivery on the UI thread.
        return Observable.create(new Observable.OnSubscribe<ActionResult>() {
            @Override
            public void call(Subscriber<? super ActionResult> subscriber) {
                if (subscriber != null) {
                    Window current = BaseTemplate.getApplicationContext().getBaseMainController().getWindow();
                    // Passing FLAG_SECURE as both value and mask sets that one bit and leaves the
                    // window's other flags as they were.
                    current.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                    subscriber.onNext(new ActionResult(ActionResult.ActionResultState.SUCCEED));
                    subscriber.onCompleted();
                }

            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public boolean checkParameters() {
        return true;
    }

}
