/*
 * Fetches the SDK's profile list and hands the SDK result to the caller's subscriber through
 * WtaResultSubscriber, doing all the work on each subscription. When the client reports it is not
 * enrolled, it first runs the exposed OOBCheckSdkCommand through the plugin context, marks the
 * client enrolled on success and only then calls configGetProfiles. Errors reaching the caller are
 * logged by doOnError first.
 */
package com.ixrito.pluginoob.command.configuration;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.WtaResultSubscriber;
import com.ixrito.pluginoob.helpers.OOBHelper;

import app.sdk.SdkClient;
import oob.sdk.client.api.SdkInstance;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class OOBGetProfilesCommand extends BaseCommand {

    /**
     *
     * This method is used to check runCommand parameters
     */
    @Override
    public boolean checkParameters() {
        return true;
    }

    @Override public Observable<ActionResult> runAsPromise() {

        return Observable.create(new Observable.OnSubscribe<ActionResult>() {
            @Override public void call(final Subscriber<? super ActionResult> subscriber) {
                OOBHelper.logSas("info", "start_GetProfiles_command");

                // Without an SDK instance or client the caller's stream completes with no
                // ActionResult, so callers must handle an empty result.
                if ((null == SdkInstance.getInstance()) || (null == SdkInstance.getInstance().getClient())) {
                    subscriber.onCompleted();
                    return;
                }

                if (!SdkInstance.getInstance().getClient().getEnrolled()) {
                    // we need to pass through the checkSDK API

                    final CommandRequest request = new CommandRequest(
                            OOBPlugin.getExposedCommand("OOBCheckSdkCommand"));
                    // The inner subscribe() is what starts the check; the outer subscriber is fed
                    // only through WtaResultSubscriber, completed here, or given the check's error.
                    BasePlugin.getPluginContext().runCommand(request)
                            .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                                @Override
                                public Observable<ActionResult> call(ActionResult actionResult) {
                                    if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                                        // Enrolment is recorded before configGetProfiles is
                                        // subscribed, so it is set even if the profiles call later
                                        // fails.
                                        SdkClient.setEnrolled(true);
                                        SdkInstance.getInstance().getClient().configGetProfiles()
                                                .subscribe(new WtaResultSubscriber(subscriber));
                                    } else {
                                        // A check result in any state other than SUCCEED ends the
                                        // caller's stream without a value; the check's own result
                                        // is not forwarded.
                                        subscriber.onCompleted();
                                    }
                                    // The returned value only reaches the empty onNext handler
                                    // below; the caller's results come from WtaResultSubscriber.
                                    return Observable.just(actionResult);
                                }
                            }).subscribe(new Action1<ActionResult>() {
                                @Override
                                public void call(ActionResult actionResult) {
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // Errors from the check command or from the flatMap above are
                                    // passed straight to the caller's subscriber.
                                    subscriber.onError(throwable);
                                }
                            });
                } else {
                    // Already enrolled, so profiles are requested directly without the SDK check.
                    SdkInstance.getInstance().getClient().configGetProfiles()
                        .subscribe(new WtaResultSubscriber(subscriber));
                }
            }}).doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // The try/catch keeps a logging failure from replacing the original
                            // error, which still propagates to the caller after this action.
                            try {
                                OOBHelper.logSas("error",
                                        "OOBGetProfilesCommand_Error_msg_" +
                                                throwable.getMessage());
                            } catch (Exception e) {}
                        }
                    });


    }
}
