/*
 * Runs the consumed advisor web-service command and passes its result through map unchanged. When
 * that result is a success, it logs it and starts the consumed TeldatecSetConseillerInfo command
 * with fromCep set to true, without waiting for it. No parameters are needed, so checkParameters
 * always accepts.
 */
package com.ixrito.plugincompatibilitycdn.command;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.plugincompatibilitycdn.CompatibilityCDNPlugin;

import rx.Observable;
import rx.functions.Func1;

/**
 * Calls the advisor web service and, on success, notifies Teldatec with the fromCep flag.
 */
public class WsCepCommand extends BaseCommand {
    private static final String TAG = "WsCepCommand";

    @Override
    public Observable<ActionResult> runAsPromise() {
        // Declared final so the anonymous mapper can reuse the same context for the follow-up
        // command.
        final PluginContext ctx = BasePlugin.getPluginContext();
        CommandRequest wsCdnAdvisorCommand = new CommandRequest(CompatibilityCDNPlugin.getConsumedCommand("WsCDNAdvisorCommand"));

        return ctx.runCommand(wsCdnAdvisorCommand).map(new Func1<ActionResult, ActionResult>() {
                    @Override
                    public ActionResult call(ActionResult actionResult) {
                        // A null or non-success result skips the Teldatec update entirely.
                        if(actionResult != null && actionResult.getState() == ActionResult.ActionResultState.SUCCEED){
                            CdnLog.d(TAG, actionResult.toString());

                            CommandRequest teldatecSetConseillerInfo = new CommandRequest(CompatibilityCDNPlugin.getConsumedCommand("TeldatecSetConseillerInfo"));
                            teldatecSetConseillerInfo.getParameters().putBoolean("fromCep", true);
                            // Subscribed separately with DefaultObserver, so a failure of this
                            // update never changes the result that map emits.
                            ctx.runCommand(teldatecSetConseillerInfo).subscribe(new DefaultObserver<ActionResult>());
                        }
                        // The advisor result, including a null or failed one, is emitted as it
                        // came.
                        return actionResult;
                    }
                });
    }

    @Override
    public boolean checkParameters() {
        return true;
    }
}
