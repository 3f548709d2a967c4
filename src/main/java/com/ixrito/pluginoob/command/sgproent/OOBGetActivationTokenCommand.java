/*
 * Reads the current profile's stored activation token through the consumed
 * CurrentProfilePreferencesGetCommand. It returns the token under activationToken in a new result
 * that is always SUCCEED. A failed read yields an empty token rather than a failure, but an error
 * signalled by the read itself still propagates.
 */
package com.ixrito.pluginoob.command.sgproent;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.helpers.OOBHelper;

import rx.Observable;
import rx.functions.Func1;

public class OOBGetActivationTokenCommand extends BaseCommand {

    private rx.Observable<ActionResult> getActivationToken() {

        CommandRequest request = new CommandRequest(OOBPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        request.getParameters().putString("key", "activationToken");

        return BasePlugin.getPluginContext().runCommand(request).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult actionResult) {

                ActionResult actionResult2 = new ActionResult(ActionResult.ActionResultState.SUCCEED);
                String activationToken = "";
                if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                    // Bundle.getString returns null when the key is missing, so the token may be
                    // null here. TextUtils.isEmpty below counts null as empty.
                    activationToken = actionResult.getData().getString("activationToken");
                }
                // le jeton lui-meme n'est pas envoye dans les logs
                OOBHelper.logSas("info", "GetActivationTokenCommand_activationToken_"
                        + (TextUtils.isEmpty(activationToken) ? "empty" : "present"));

                // Callers always find this key. It holds the token, "" after a failed read, or
                // null as described above.
                actionResult2.getData().putString("activationToken", activationToken);
                return rx.Observable.just(actionResult2);
            }
        });
    }

    @Override
    public rx.Observable<ActionResult> runAsPromise() {

        OOBHelper.logSas("info", "start_GetActivationTokenCommand");

        return getActivationToken();
    }

    @Override
    public boolean checkParameters() {
        return true;
    }
}
