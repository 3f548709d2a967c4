/*
 * Overwrites the stored biometric token and its metadata with empty strings by building a request
 * for the exposed CurrentProfileSetUserPreferencesCommand and running it through the plugin
 * context, so the returned stream is that command's own result. Any exception thrown while the
 * request is built or dispatched becomes a single FAILED result instead.
 */
package com.ixrito.templateoriginalcdn.command.biometric.enrolement;

import android.os.Bundle;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.templateoriginalcdn.OriginalCDNTemplate;

import rx.Observable;

public class DeleteBIOTokenCommand extends BaseCommand {

    @Override
    public Observable<ActionResult> runAsPromise() {
        try {
            // throws into the catch below when the plugin context is not available
            BasePlugin.getPluginContext().getApplication().getApplicationContext();
            // Both keys travel together in one entries bundle, so a single delegated call
            // overwrites the token and its metadata.
            final CommandRequest preCommandRequest = new CommandRequest(OriginalCDNTemplate.getExposedCommand("CurrentProfileSetUserPreferencesCommand"));
            Bundle request = new Bundle();
            request.putString("TAG_AUTHENT_BIO_TOKEN", "");
            request.putString("TAG_AUTHENT_BIO_META", "");
            preCommandRequest.getParameters().putBundle("entries", request);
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
