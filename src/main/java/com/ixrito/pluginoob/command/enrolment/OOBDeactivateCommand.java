/*
 * Runs three chained steps, each starting only when the previous one emits: read the stored SEA id
 * through the consumed CurrentProfilePreferencesGetCommand, run the exposed
 * OOBUpdateSSEInfosCommand with it, then call enrolDeactivate without force. The SEA id travels
 * between steps in the mSeaId field, set in a doOnNext and read when the update request is built.
 */
package com.ixrito.pluginoob.command.enrolment;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.WtaResultSubscriber;
import com.ixrito.pluginoob.helpers.OOBHelper;

import oob.sdk.client.api.SdkInstance;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * This command deactivates the SEA of the current profile: it reads the SEA id stored for the
 * current profile, updates the SSE infos with it, then deactivates.
 */
public class OOBDeactivateCommand extends BaseCommand {

    private boolean mWithForce;

    /**
     * Filled by getCurrentUserOobSeaId from the preference result and read by
     * updateSSEInfoForCurrentProfile; it stays null when the preference read does not succeed.
     */
    private String mSeaId;

    /**
     *
     * This method is used to check runCommand parameters
     */
    @Override
    public boolean checkParameters() {
        mWithForce = parameters.getBoolean("withForce", false);

        return true;
    }

    @Override public Observable<ActionResult> runAsPromise() {
        OOBHelper.logSas("info", "start_Deactivate_command");
        return getCurrentUserOobSeaId()
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override public Observable<ActionResult> call(ActionResult actionResult) {
                        // The preference result is not inspected here; the update runs for every
                        // emitted preference result, using whatever mSeaId holds.
                        return updateSSEInfoForCurrentProfile();
                    }
                });
    }

    private Observable<ActionResult> getCurrentUserOobSeaId() {
        final CommandRequest request = new CommandRequest(OOBPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        // Asks for the single preference key oobSeaId of the current profile; the value comes back
        // in the result data under the same key.
        request.getParameters().putString("key", "oobSeaId");

        return BasePlugin.getPluginContext().runCommand(request)
                .doOnNext(new Action1<ActionResult>() {
                    @Override
                    public void call(ActionResult actionResult) {
                        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                            mSeaId = actionResult.getData().getString("oobSeaId");

                            CdnLog.e("OOBDeactivateCommand", ">>>>> SEAID TO DEACTIVATE: " + mSeaId);
                        }
                    }
                });
    }

    private Observable<ActionResult> updateSSEInfoForCurrentProfile() {
        final CommandRequest request = new CommandRequest(OOBPlugin.getExposedCommand("OOBUpdateSSEInfosCommand"));
        // Built when the flatMap in runAsPromise runs, not when runAsPromise is called, so it
        // picks up the id read in the previous step.
        request.getParameters().putString("idSSE", mSeaId);
        return BasePlugin.getPluginContext().runCommand(request)
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override public Observable<ActionResult> call(ActionResult actionResult) {
                        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                            return deactivate();
                        }
                        // A non-SUCCEED update result becomes this command's result, and
                        // enrolDeactivate is not called.
                        return Observable.just(actionResult);
                    }
                });
    }

    private Observable<ActionResult> deactivate() {
        return Observable.create(new Observable.OnSubscribe<ActionResult>() {
            @Override
            public void call(Subscriber<? super ActionResult> subscriber) {

                SdkInstance.getInstance().getClient().enrolDeactivate(false)//do not force the deactivation
                        .subscribe(new WtaResultSubscriber(subscriber));
            }
        });
    }
}
