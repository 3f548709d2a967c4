/*
 * Stores the given activation token in the current profile preferences under "activationToken",
 * where OOBSetActivationCodeCommand reads it back. A missing parameter is stored as an empty
 * string. The command reports SUCCEED for any value the preferences command emits.
 */
package com.ixrito.pluginoob.command.sgproent;

import android.os.Bundle;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.helpers.OOBHelper;

import rx.Observable;
import rx.functions.Func1;

/**
 * Set Activation Token Command.
 *
 */
public class OOBSetActivationTokenCommand extends BaseCommand {

    private String mActivationToken = "";

    @Override
    public boolean checkParameters() {
        // possible to pass an empty activation token
        mActivationToken = (parameters.getString("activationToken") != null) ? parameters
                .getString("activationToken") : "";
        // Never rejects, because an absent token is stored as an empty string instead of being
        // refused.
        return true;
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        // key step for begin parsing
        OOBHelper.logSas("info", "start_SetActivationTokenCommand");
        // Building Command
        final CommandRequest preferenceCommandRequest = new CommandRequest(
                OOBPlugin.getConsumedCommand("CurrentProfilePreferencesSetCommand"));

        // Building bundle
        final Bundle entries = new Bundle();
        // mActivationToken can be empty
        entries.putString("activationToken", mActivationToken);

        // Uses the same entries-bundle layout as OOBInitEnrolmentCommand does when it saves the
        // SEA ID.
        preferenceCommandRequest.getParameters().putBundle("entries", entries);

        // Return observable
        return BasePlugin.getPluginContext().runCommand(preferenceCommandRequest)
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult result) {
                        // key step for end parsing
                        OOBHelper.logSas("info", "SetActivationTokenCommand_SUCCESS");
                        // The state of the preferences result is not inspected: every emitted
                        // value becomes a fresh SUCCEED result. An error from the command still
                        // reaches the caller as onError.
                        return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
                    }
                });
    }
}
