/*
 * Cancels an enrolment in progress and reports the fixed callback annulerEnrolementReussie. When
 * the current profile has a non-empty sea id, the SDK enrolCancel runs on subscription. The
 * profile's OOB preferences are then reset to empty strings through
 * CurrentProfilePreferencesSetCommand, and the result is replaced by a success carrying the
 * callback. With no sea id, nothing is cancelled or reset, and the same success is returned at
 * once.
 */
package com.ixrito.pluginoob.command.sgproent;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.OOBUtils;
import com.ixrito.pluginoob.WtaResultSubscriber;
import com.ixrito.pluginoob.helpers.OOBHelper;

import oob.sdk.client.api.SdkInstance;

import rx.functions.Func1;

public class OOBCleanCancelActivationCommand extends BaseCommand {

    /**
     * Six keys, each set to "", clear the stored OOB profile state. OOBCleanCommand writes the
     * same set.
     */
    private Bundle createParameters() {

        Bundle entries = new Bundle();
        entries.putString("oobSeaId", "");
        entries.putString("oobStatus", "");
        entries.putString("oobProfileName", "");
        entries.putString("oobTerminalName", "");
        entries.putString("activationToken", "");
        entries.putString("oobNbPendingTrs", "");

        return entries;
    }

    @Override
    public rx.Observable<ActionResult> runAsPromise() {

        OOBHelper.logSas("info", "start_CleanCancelActivationCommand");

        // The branch is chosen when runAsPromise is called, not when the observable is subscribed.
        if (!TextUtils.isEmpty(OOBUtils.getCurrentProfileSeaId())) {

            return rx.Observable.create(new rx.Observable.OnSubscribe<ActionResult>() {
                @Override
                public void call(final rx.Subscriber<? super ActionResult> subscriber) {
                    SdkInstance.getInstance().getClient().enrolCancel().subscribe(new WtaResultSubscriber(subscriber));
                }
            }).map(new Func1<ActionResult, ActionResult>() {
                @Override
                public ActionResult call(ActionResult actionResult) {
                    final CommandRequest request = new CommandRequest(OOBPlugin.getConsumedCommand("CurrentProfilePreferencesSetCommand"));
                    request.getParameters().putBundle("entries", createParameters());

                    // The preference write is started with a DefaultObserver and not awaited. It
                    // runs for any result the SDK emits, whatever its state. An SDK error signal
                    // skips both map steps.
                    BasePlugin.getPluginContext().runCommand(request).subscribe(new DefaultObserver<ActionResult>());
                    return actionResult;
                }
            }).map(new Func1<ActionResult, ActionResult>() {
                @Override
                public ActionResult call(ActionResult actionResult) {
                    // The SDK result is discarded, so the caller sees the same payload as in the
                    // no-sea-id branch.
                    ActionResult actionResult2 = new ActionResult(ActionResult.ActionResultState.SUCCEED);
                    actionResult2.getData().putString("callbackName", "annulerEnrolementReussie");
                    actionResult2.getData().putString("callbackParams", "");
                    return actionResult2;
                }
            });

        } else {
            ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);
            result.getData().putString("callbackName", "annulerEnrolementReussie");
            result.getData().putString("callbackParams", "");
            return rx.Observable.just(result);
        }
    }

    @Override
    public boolean checkParameters() {
        return true;
    }
}
