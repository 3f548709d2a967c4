/*
 * Stores a PDC token passed as the pdcToken parameter by handing it, under the entries bundle, to
 * the exposed CurrentProfileSetUserPreferencesCommand and returning that command's result stream.
 * checkParameters must run before runAsPromise, because it is the only place the token field is
 * filled.
 */
package com.ixrito.templateoriginalcdn.command.biometric.enrolement;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.templateoriginalcdn.OriginalCDNTemplate;

import rx.Observable;

public class SavePDCTokenCommand extends BaseCommand {

    private static final String PDCTOKEN = "pdcToken";

    /**
     * Null until checkParameters runs; runAsPromise reports FAILED while it is still null.
     */
    private String mPDCToken;

    @Override
    public boolean checkParameters() {
        mPDCToken = parameters.getString(PDCTOKEN);
        // Rejects both a missing key and an empty value, so an empty string is never saved.
        return !TextUtils.isEmpty(mPDCToken);
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        final Context applicationContext = BasePlugin.getPluginContext().getApplication().getApplicationContext();
        if (applicationContext != null && mPDCToken != null) {
            final CommandRequest preCommandRequest = new CommandRequest(OriginalCDNTemplate.getExposedCommand("CurrentProfileSetUserPreferencesCommand"));
            Bundle request = new Bundle();
            request.putString("TAG_AUTHENT_PDC_TOKEN", mPDCToken);
            preCommandRequest.getParameters().putBundle("entries", request);
            return BasePlugin.getPluginContext().runCommand(preCommandRequest);
        } else {
            return Observable.just(new ActionResult(ActionResult.ActionResultState.FAILED));
        }
    }


}
