/*
 * Fetches the current user's profile by running the consumed "WsGetCommand" against a URL built
 * from two configuration values, then turns the raw reply into a profile result. When the reply
 * arrives, the flatMap step first starts device enrollment (only under the conditions checked in
 * runDeviceEnrollment), then the contracts command, and only then hands the reply to
 * WsCallHelper.processResult. Both side commands are subscribed with a DefaultObserver, so their
 * results never reach the observable returned to the caller.
 */
package com.ixrito.pluginwebservicescdn.command;

import android.os.Bundle;

import com.google.android.gms.common.GoogleApiAvailability;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.pluginprofilemanagement.helpers.ProfileHelper;
import com.ixrito.pluginwebservicescdn.WebservicesCdnPlugin;
import com.ixrito.pluginwebservicescdn.helpers.WsCallHelper;

import rx.Observable;
import rx.functions.Func1;

/**
 * Command for get profile.
 *
 */
public class WsCDNProfileCommand extends WsCDNBase {

    /**
     * Run the device enrollment service.
     */
    private void runDeviceEnrollment() {
        // Enroll only when the availability check returns 0 and at most one profile is active
        int connectionStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(BasePlugin.getPluginContext().getDisplayedController().getContext());
        if (connectionStatus == 0 && ProfileHelper.nbProfileActive() <= 1) {
            ConsumedCommandName actionIntent = WebservicesCdnPlugin.getConsumedCommand("WsCDNDeviceEnrollment");
            CommandRequest request = new CommandRequest(actionIntent);
            Bundle bundle = new Bundle();
            // The enrollment command always receives an empty bundle under "entries"; no profile
            // data is passed along.
            request.getParameters().putBundle("entries", bundle);
            // The enrollment result is not returned or awaited by runDeviceEnrollment; its outcome
            // is left to the DefaultObserver.
            BasePlugin.getPluginContext().runCommand(request).subscribe(new DefaultObserver<ActionResult>());
        }
    }

    @Override
    protected String getWsPath() {
        // The returned path is appended to "wsBaseUrl" with plain string concatenation, so any
        // slash between the two must already be in one of the configured values.
        return WebservicesCdnPlugin.getConfiguration("wsProfilUrl");
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        PluginContext pluginContext = BasePlugin.getPluginContext();
        ConsumedCommandName actionIntent = WebservicesCdnPlugin.getConsumedCommand("WsGetCommand");
        CommandRequest request = new CommandRequest(actionIntent);
        // For example, a base of "A/" and a path of "p" give "A/p"; a base "A" with path "p" gives
        // "Ap".
        String url = WebservicesCdnPlugin.getConfiguration("wsBaseUrl") + getWsPath();
        request.getParameters().putString("url", url);
        // flatMap runs the function below for each result the GET command emits; if that command
        // errors instead, the function is skipped and the error reaches the caller.
        return pluginContext.runCommand(request).flatMap(
                new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {
                        // Enrollment and the contracts call run before the result is checked, so
                        // they are triggered even when the GET result is null or FAILED.
                        runDeviceEnrollment();
                        WsCallHelper.wsContractAsObservable().subscribe(new DefaultObserver<ActionResult>());
                        ActionResult actionResultProcessed = WsCallHelper.processResult(actionResult);
                        // processResult works synchronously, so its value is wrapped in a
                        // single-item observable to fit flatMap.
                        return Observable.just(actionResultProcessed);
                    }
                }
        );
    }
}
