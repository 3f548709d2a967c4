package com.ixrito.pluginoob.command.configuration;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.WtaResultSubscriber;
import com.ixrito.pluginoob.helpers.OOBHelper;

import oob.sdk.client.api.SdkInstance;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Updates the SSE infos with the given seaId, then calls enrolDeactivate(true). The deactivation
 * only runs if the update succeeded.
 */
public class OOBDeactivateWithForceProfileCommand extends BaseCommand {

    private String mSeaId;

    /**
     *
     * This method is used to check runCommand parameters
     */
    @Override
    public boolean checkParameters() {
        mSeaId = parameters.getString("seaId");

        // seaId is mandatory; a null or empty value rejects the command before any call is made.
        return mSeaId != null && !mSeaId.isEmpty(); //has to deactivate the given profile -> mandatory
    }

    @Override public Observable<ActionResult> runAsPromise() {
        OOBHelper.logSas("info", "start_Deactivate_withforce_profil_command");

        return updateSSEInfoForCurrentProfile();
    }

    private Observable<ActionResult> updateSSEInfoForCurrentProfile() {
        final CommandRequest request = new CommandRequest(OOBPlugin.getExposedCommand("OOBUpdateSSEInfosCommand"));
        request.getParameters().putString("idSSE", mSeaId);
        return BasePlugin.getPluginContext().runCommand(request)
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override public Observable<ActionResult> call(ActionResult actionResult) {
                        // Any state other than SUCCEED is passed downstream unchanged, so the
                        // caller sees the failed update result and enrolDeactivate is never called.
                        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                            return deactivate();
                        }
                        return Observable.just(actionResult);
                    }
                });
    }

    private Observable<ActionResult> deactivate() {
        return Observable.create(new Observable.OnSubscribe<ActionResult>() {
            @Override
            public void call(Subscriber<? super ActionResult> subscriber) {

                // The true argument is the only difference from OOBDeactivateCommand, which passes
                // false.
                SdkInstance.getInstance().getClient().enrolDeactivate(true)
                        .subscribe(new WtaResultSubscriber(subscriber));
            }
        });
    }
}
