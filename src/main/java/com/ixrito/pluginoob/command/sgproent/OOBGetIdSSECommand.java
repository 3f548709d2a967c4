/*
 * Reads the current profile's stored oobSeaId through CurrentProfilePreferencesGetCommand, logs
 * the value, and returns it as idSSE in a result that is always SUCCEED.
 */
package com.ixrito.pluginoob.command.sgproent;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.helpers.OOBHelper;

import rx.Observable;
import rx.functions.Func1;

public class OOBGetIdSSECommand extends BaseCommand {

    /**
     * Kept across runs of the same instance: it starts as "" and is only overwritten after a
     * successful read.
     */
    private String mIdSSE = "";

    private rx.Observable<ActionResult> getIdSSE() {

        CommandRequest request = new CommandRequest(OOBPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        request.getParameters().putString("key", "oobSeaId");

        return BasePlugin.getPluginContext().runCommand(request).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult actionResult) {

                ActionResult actionResult2 = new ActionResult(ActionResult.ActionResultState.SUCCEED);
                if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                    // On a failed read the previous value stays. A run that follows a successful
                    // one therefore returns the old id, not "". A missing key gives null.
                    mIdSSE = actionResult.getData().getString("oobSeaId");
                }
                OOBHelper.logSas("info", "GetIdSSECommand_IdSSE_" + mIdSSE);
                actionResult2.getData().putString("idSSE", mIdSSE);
                return rx.Observable.just(actionResult2);
            }
        });
    }

    @Override
    public rx.Observable<ActionResult> runAsPromise() {

        OOBHelper.logSas("info", "start_GetIdSSECommand");

        return getIdSSE();
    }

    @Override
    public boolean checkParameters() {
        return true;
    }
}
