package com.ixrito.pluginoob.command.sgproent;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.helpers.OOBHelper;

import k.d_2;
import k.k.g_2;

/**
 * This command activate the signal.
 */
public class OOBSetActivationCodeCommand extends BaseCommand {

    private String mActivationCode;

    private String mActivationToken;

    private boolean mGetActivationTokenFailed;

    private d_2<ActionResult> activateSignal() {

        final CommandRequest request = new CommandRequest(OOBPlugin.getExposedCommand("OOBActivateCommand"));

        // The activation outcome is ignored; a SUCCEED result is always returned.
        return BasePlugin.getPluginContext().runCommand(request).p(new g_2<ActionResult, d_2<ActionResult>>() {
            @Override
            public d_2<ActionResult> call(ActionResult aResult) {
                return d_2.t(new ActionResult(ActionResult.ActionResultState.SUCCEED));
            }
        });

    }

    private d_2<ActionResult> getActivationToken() {

        // Building Command
        final CommandRequest preferenceCommandRequest = new CommandRequest(
                OOBPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        preferenceCommandRequest.getParameters().putString("key",
                "activationToken");

        return BasePlugin.getPluginContext().runCommand(preferenceCommandRequest).p(new g_2<ActionResult, d_2<ActionResult>>() {

            @Override
            public d_2<ActionResult> call(ActionResult aResult) {

                // A failed token read blocks the push; an empty token that was read still
                // proceeds.
                if (aResult.getState() == ActionResult.ActionResultState.FAILED) {
                    // key step for end parsing
                    OOBHelper.logSas("info", "SetActivationCodeCommand_activationTokenFailed");
                    mGetActivationTokenFailed = true;
                } else {
                    mActivationToken = aResult.getData().getString("activationToken");
                    // key step for end parsing
                    OOBHelper.logSas("info", "SetActivationCodeCommand_activationTokenRetrieved");
                }

                // Chained after the token read so the flag and token are set before the push runs.
                return pushActivationCodeAndToken();
            }
        });
    }

    private d_2<ActionResult> pushActivationCodeAndToken() {
        // If an error occurred on getActivationToken
        // we do not process with setActivationCode
        if (mGetActivationTokenFailed) {
            // Return directly a failed result
            return d_2.t(new ActionResult(ActionResult.ActionResultState.FAILED));
        }

        CdnLog.d("OOBSetActivCode", "** pushActivationCodeAndToken() - current profile activation token set: " + !TextUtils.isEmpty(mActivationToken));
        CdnLog.d("OOBSetActivCode", "** pushActivationCodeAndToken() - activation code set: " + !TextUtils.isEmpty(mActivationCode));
        CommandRequest request = new CommandRequest(
                OOBPlugin.getExposedCommand("OOBPushActivationDatasWithCodeCommand"));
        request.getParameters().putString("activationCode", mActivationCode);
        request.getParameters().putString("activationToken", mActivationToken);

        return BasePlugin.getPluginContext().runCommand(request).p(new g_2<ActionResult, d_2<ActionResult>>() {
            @Override
            public d_2<ActionResult> call(ActionResult aResult) {
                // Activation runs only after the push succeeds; otherwise the push result is
                // returned as is.
                if (aResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                    return activateSignal();
                } else {
                    return d_2.t(aResult);
                }
            }
        });
    }

    @Override
    public boolean checkParameters() {
        mActivationCode = parameters.getString("activationCode");

        return !(TextUtils.isEmpty(mActivationCode));
    }

    @Override
    public d_2<ActionResult> runAsPromise() {
        // key step for begin parsing
        OOBHelper.logSas("info", "start_SetActivationCodeCommand");
        return getActivationToken();
    }
}
