/*
 * Activates the signal with an activation code in three chained steps. runAsPromise reads the
 * activation token from the current profile preferences. pushActivationCodeAndToken then sends the
 * code and token through OOBPushActivationDatasWithCodeCommand, and activateSignal runs
 * OOBActivateCommand. A failed token read yields a new FAILED result, and a push that does not
 * succeed is returned as is. Otherwise the caller gets the activation result.
 */
package com.ixrito.pluginoob.command.sgproent;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.helpers.OOBHelper;

import rx.Observable;
import rx.functions.Func1;

/**
 * This command activate the signal.
 */
public class OOBSetActivationCodeCommand extends BaseCommand {

    private String mActivationCode;

    private String mActivationToken;

    /**
     * Set by getActivationToken before it calls pushActivationCodeAndToken, which checks this flag
     * first.
     */
    private boolean mGetActivationTokenFailed;

    private Observable<ActionResult> activateSignal() {

        // Sent with no parameters; the code and token pushed earlier are not passed again.
        final CommandRequest request = new CommandRequest(OOBPlugin.getExposedCommand("OOBActivateCommand"));

        // The activation outcome is returned as is.
        return BasePlugin.getPluginContext().runCommand(request).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult aResult) {
                return Observable.just(aResult);
            }
        });

    }

    private Observable<ActionResult> getActivationToken() {

        // Building Command
        final CommandRequest preferenceCommandRequest = new CommandRequest(
                OOBPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        preferenceCommandRequest.getParameters().putString("key",
                "activationToken");

        return BasePlugin.getPluginContext().runCommand(preferenceCommandRequest).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {

            @Override
            public Observable<ActionResult> call(ActionResult aResult) {

                if (aResult.getState() == ActionResult.ActionResultState.FAILED) {
                    // key step for end parsing
                    OOBHelper.logSas("info", "SetActivationCodeCommand_activationTokenFailed");
                    mGetActivationTokenFailed = true;
                } else {
                    // Any non-FAILED read counts as retrieved, even when the token value is null,
                    // and the push goes ahead.
                    mActivationToken = aResult.getData().getString("activationToken");
                    // key step for end parsing
                    OOBHelper.logSas("info", "SetActivationCodeCommand_activationTokenRetrieved");
                }

                return pushActivationCodeAndToken();
            }
        });
    }

    private Observable<ActionResult> pushActivationCodeAndToken() {
        // If an error occurred on getActivationToken
        // we do not process with setActivationCode
        if (mGetActivationTokenFailed) {
            // Return directly a failed result
            return Observable.just(new ActionResult(ActionResult.ActionResultState.FAILED));
        }

        // The logs record only whether each value is present, never the values themselves.
        CdnLog.d("OOBSetActivCode", "** pushActivationCodeAndToken() - current profile activation token set: " + !TextUtils.isEmpty(mActivationToken));
        CdnLog.d("OOBSetActivCode", "** pushActivationCodeAndToken() - activation code set: " + !TextUtils.isEmpty(mActivationCode));
        CommandRequest request = new CommandRequest(
                OOBPlugin.getExposedCommand("OOBPushActivationDatasWithCodeCommand"));
        request.getParameters().putString("activationCode", mActivationCode);
        request.getParameters().putString("activationToken", mActivationToken);

        return BasePlugin.getPluginContext().runCommand(request).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult aResult) {
                // Activation runs only after a SUCCEED push; any other state is handed back to the
                // caller unchanged.
                if (aResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                    return activateSignal();
                } else {
                    return Observable.just(aResult);
                }
            }
        });
    }

    @Override
    public boolean checkParameters() {
        mActivationCode = parameters.getString("activationCode");

        // The activation code is the only parameter; the token is read from preferences at run
        // time.
        return !(TextUtils.isEmpty(mActivationCode));
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        // key step for begin parsing
        OOBHelper.logSas("info", "start_SetActivationCodeCommand");
        return getActivationToken();
    }
}
