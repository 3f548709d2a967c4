/*
 * Handles a successful authentication by saving the hasConnectedOnce flag into the current profile
 * preferences through a consumed command. It broadcasts ON_LOGIN only after that save completes.
 * run returns SUCCEED as soon as the save has been started, so callers see success before the
 * login event fires.
 */
package com.ixrito.plugincompatibilitycdn.command;

import android.os.Bundle;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.plugincompatibilitycdn.CompatibilityCDNPlugin;

import rx.Observer;

public class AuthOKCommand extends BaseCommand {

    @Override
    public boolean checkParameters() {
        return true;
    }

    private void runDeviceEnrollment() {
        final CommandRequest commandRequest = new CommandRequest(
                CompatibilityCDNPlugin.getConsumedCommand("WsCDNDeviceEnrollment"));

        final Bundle bundleConfig = new Bundle();
        commandRequest.getParameters().putBundle("entries", bundleConfig);

        BasePlugin.getPluginContext().runCommand(commandRequest).subscribe(new DefaultObserver<ActionResult>());
    }

    @Override
    protected ActionResult run() throws CommandException {

        CdnLog.d("Command AuthentOK ", " -> send event = Authent ok");

        // Starts the asynchronous preference save; run does not wait for it to finish.
        saveUserLoggedInOnce();

        return new ActionResult(ActionResult.ActionResultState.SUCCEED);
    }

    private void saveUserLoggedInOnce() {
        // store hasConnectedOnce, then send the login event once saved
        final CommandRequest commandRequestConfig = new CommandRequest(
                CompatibilityCDNPlugin.getConsumedCommand("CurrentProfilePreferencesSetCommand"));

        final Bundle bundleConfig = new Bundle();
        // The flag is stored as the string "true", not as a boolean.
        bundleConfig.putString("hasConnectedOnce", "true");
        commandRequestConfig.getParameters().putBundle("entries", bundleConfig);
        BasePlugin.getPluginContext().runCommand(commandRequestConfig).subscribe(new Observer<ActionResult>() {
            @Override
            public void onCompleted() {
                BasePlugin.getPluginContext().sendEvent(EventType.ON_LOGIN.getEvent());
            }

            // A failed save ends here with no action, so ON_LOGIN is not sent in that case.
            @Override
            public void onError(Throwable e) {
            }

            // Emitted results are ignored; only completion matters.
            @Override
            public void onNext(ActionResult actionResult) {

            }
        });
    }
}
