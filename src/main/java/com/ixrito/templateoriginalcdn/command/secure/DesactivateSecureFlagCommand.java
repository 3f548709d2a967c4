/*
 * Turns off FLAG_SECURE on the main controller's window, then emits one SUCCEED result and
 * completes. Nothing happens until the stream is subscribed, and the window is changed on the
 * Android main thread.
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
 * Command to desactivate the secure flag on the main controller's window
 */

public class DesactivateSecureFlagCommand extends BaseCommand {

    @Override
    public Observable<ActionResult> runAsPromise() {
        return Observable.create(new Observable.OnSubscribe<ActionResult>() {
            @Override
            public void call(Subscriber<? super ActionResult> subscriber) {
                if (subscriber != null) {
                    Window current = BaseTemplate.getApplicationContext().getBaseMainController().getWindow();
                    // clearFlags removes only the FLAG_SECURE bit and leaves other window flags
                    // set; clearing a flag that is already clear still reports SUCCEED.
                    current.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    subscriber.onNext(new ActionResult(ActionResult.ActionResultState.SUCCEED));
                    subscriber.onCompleted();
                }

            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * No input is used, so this check always passes.
     */
    @Override
    public boolean checkParameters() {
        return true;
    }

}
