/*
 * Overwrites only the stored PDC token preference with an empty string by delegating to the
 * exposed CurrentProfileSetUserPreferencesCommand through the plugin context and returning its
 * result stream. Any exception raised while the request is prepared or dispatched becomes one
 * FAILED result.
 */
package com.ixrito.templateoriginalcdn.command.biometric.enrolement;

import android.os.Bundle;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.templateoriginalcdn.OriginalCDNTemplate;

import rx.Observable;

public class DeletePDCTokenCommand extends BaseCommand {

    @Override
    public Observable<ActionResult> runAsPromise() {
        try {
            // throws into the catch below when the plugin context is not available
            BasePlugin.getPluginContext().getApplication().getApplicationContext();
            final CommandRequest preCommandRequest = new CommandRequest(OriginalCDNTemplate.getExposedCommand("CurrentProfileSetUserPreferencesCommand"));
            Bundle request = new Bundle();
            request.putString("TAG_AUTHENT_PDC_TOKEN", "");
            preCommandRequest.getParameters().putBundle("entries", request);
            // Only synchronous exceptions are caught; errors the delegated command emits later
            // reach the subscriber through this stream.
            return BasePlugin.getPluginContext().runCommand(preCommandRequest);
        } catch (Exception e) {
            return Observable.just(new ActionResult(ActionResult.ActionResultState.FAILED));
        }
    }


    @Override
    public boolean checkParameters() {
        return true;
    }
}
