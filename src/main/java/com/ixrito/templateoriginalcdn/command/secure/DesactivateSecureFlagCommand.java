package com.ixrito.templateoriginalcdn.command.secure;

import android.view.Window;
import android.view.WindowManager;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.template.BaseTemplate;

import k.Observable;
import k.Subscriber;
import k.j.c.a;

/**
 * Command to desactivate the secure flag on the main controller's window
 */

public class DesactivateSecureFlagCommand extends BaseCommand {

    @Override
    public Observable<ActionResult> runAsPromise() {
        // Deferred until subscription, like the activate command.
        return Observable.f(new Observable.OnSubscribe<ActionResult>() {
            @Override
            public void call(Subscriber<? super ActionResult> subscriber) {
                if (subscriber != null) {
                    Window current = BaseTemplate.getApplicationContext().getBaseMainController().getWindow();
                    // Clears only FLAG_SECURE and leaves the other window flags.
                    current.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    subscriber.onNext(new ActionResult(ActionResult.ActionResultState.SUCCEED));
                    subscriber.onCompleted();
                }

            }
        }).U(a.b()).C(a.b());
    }

    @Override
    public boolean checkParameters() {
        // Nothing is read from the parameters, so validation always passes.
        return true;
    }

}
