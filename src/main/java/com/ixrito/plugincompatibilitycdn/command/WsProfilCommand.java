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
 * Fetches the profile and, on success, pushes its "profile" bundle to Teldatec as "entries".
 */
public class WsProfilCommand extends BaseCommand {
    private static final String TAG = "WsProfilCommand";

    @Override
    public Observable<ActionResult> runAsPromise() {
        final PluginContext ctx = BasePlugin.getPluginContext();
        CommandRequest wsCdnProfileCommand = new CommandRequest(CompatibilityCDNPlugin.getConsumedCommand("WsCDNProfileCommand"));

        // The profile result is returned unchanged; the Teldatec update is a side effect that is not
        // awaited.
        return ctx.runCommand(wsCdnProfileCommand).map(new Func1<ActionResult, ActionResult>() {
            @Override
            public ActionResult call(ActionResult actionResult) {
                if(actionResult != null && actionResult.getState() == ActionResult.ActionResultState.SUCCEED){
                    CdnLog.d(TAG, actionResult.toString());

                    CommandRequest teldatecSetConseillerInfo = new CommandRequest(CompatibilityCDNPlugin.getConsumedCommand("TeldatecSetConseillerInfo"));
                    // Assumes that a success result carries data; a null getData() would throw
                    // inside the callback.
                    teldatecSetConseillerInfo.getParameters().putBundle("entries", actionResult.getData().getBundle("profile"));
                    // Fire-and-forget: the Teldatec update's outcome does not change the returned
                    // result.
                    ctx.runCommand(teldatecSetConseillerInfo).subscribe(new DefaultObserver<ActionResult>());
                }
                return actionResult;
            }
        });
    }


    @Override
    public boolean checkParameters() {
        return true;
    }
}
