/*
 * Fetches authentication contexts for a transaction. checkParameters requires a non-empty
 * transactionId. When subscribed, runAsPromise takes one of three paths. With no SDK instance or
 * client, the caller just completes with no value. With an enrolled client, authGetContexts is
 * called directly. Otherwise OOBCheckSdkCommand runs first, and authGetContexts is called only if
 * that check succeeds. Every SDK response reaches the caller through WtaResultSubscriber.
 */
package com.ixrito.pluginoob.command.authentication;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.SdkConstants;
import com.ixrito.pluginoob.WtaResultSubscriber;
import com.ixrito.pluginoob.helpers.OOBHelper;

import oob.sdk.client.api.SdkInstance;
import app.net.mapper.SdkUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class OOBGetContextCommand extends BaseCommand {

    private String transactionId;

    @Override
    public boolean checkParameters() {
        transactionId = parameters.getString(SdkConstants.KEY_TRANSACTION_ID);
        return !TextUtils.isEmpty(transactionId);
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        return Observable.create(new Observable.OnSubscribe<ActionResult>() {
            @Override
            public void call(final Subscriber<? super ActionResult> subscriber) {

                OOBHelper.logSas("info", "start_getContexts_command");

                if ((SdkInstance.getInstance() == null) || (SdkInstance.getInstance().getClient() == null)) {
                    // Completes without any onNext, so the caller gets an empty stream rather than
                    // an error.
                    subscriber.onCompleted();
                } else if (SdkInstance.getInstance().getClient().getEnrolled()) {
                    SdkInstance.getInstance().getClient().authGetContexts(SdkUtils.toMap(SdkConstants.KEY_TRANSACTION_ID, transactionId)).subscribe(new WtaResultSubscriber(subscriber));
                } else {
                    // the SDK has to be checked before fetching the context
                    CommandRequest request = new CommandRequest(OOBPlugin.getExposedCommand("OOBCheckSdkCommand"));
                    // The subscriber attached below is what starts the check. flatMap is used for
                    // its side effect, and the check result it re-emits is ignored.
                    BasePlugin.getPluginContext().runCommand(request).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                        @Override
                        public Observable<ActionResult> call(ActionResult actionResult) {
                            // Any state other than SUCCEED completes the caller with no value.
                            if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                                // The instance and client are read again after the check rather
                                // than reused from the earlier test.
                                SdkInstance
                                        .getInstance()
                                        .getClient()
                                        .authGetContexts(SdkUtils
                                                .toMap(SdkConstants.KEY_TRANSACTION_ID, transactionId))
                                        .subscribe(new WtaResultSubscriber(subscriber));
                            } else {
                                subscriber.onCompleted();
                            }
                            return Observable.just(actionResult);
                        }
                    }).subscribe(new Subscriber<ActionResult>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            subscriber.onError(e);
                        }

                        @Override
                        public void onNext(ActionResult actionResult) {
                        }
                    });
                }
            }
        });

    }

}
