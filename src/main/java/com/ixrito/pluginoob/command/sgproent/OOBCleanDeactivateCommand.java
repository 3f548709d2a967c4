/*
 * Deactivates and then clears the OOB profile by running two exposed commands,
 * OOBDeactivateCommand and OOBCleanCommand, through the plugin context. The clean step only runs
 * after a SUCCEED deactivation result. Any other result is passed through unchanged, and the
 * profile is left as it is.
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

public class OOBCleanDeactivateCommand extends BaseCommand {

    private Observable<ActionResult> cleanProfile() {

        CommandRequest request = new CommandRequest(OOBPlugin.getExposedCommand("OOBCleanCommand"));
        return BasePlugin.getPluginContext().runCommand(request);
    }

    private Observable<ActionResult> deactivate() {

        CommandRequest request = new CommandRequest(OOBPlugin.getExposedCommand("OOBDeactivateCommand"));
        return BasePlugin.getPluginContext().runCommand(request);
    }


    @Override
    public rx.Observable<ActionResult> runAsPromise() {

        OOBHelper.logSas("info", "start_CleanDeactivateCommand");

        //Deactivate
        return deactivate().flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult actionResult) {

                // Order matters: clearing first would drop the stored profile data even when
                // deactivation fails. On success, the clean command's result becomes this
                // command's result.
                if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                    // puis clean
                    return cleanProfile();
                }
                return Observable.just(actionResult);
            }
        });
    }

    @Override
    public boolean checkParameters() {
        return true;
    }
}
