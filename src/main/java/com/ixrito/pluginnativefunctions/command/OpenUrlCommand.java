/*
 * Opens the "url" parameter in an external browser when its scheme is http or https, and shows a
 * long toast otherwise. checkParameters must run before runAsPromise, because it is the step that
 * stores the URL in mUrl. The result is SUCCEED even when only the toast is shown.
 */
package com.ixrito.pluginnativefunctions.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import rx.Observable;

import static com.ixrito.composer.coreapi.command.ActionResult.ActionResultState.SUCCEED;

public class OpenUrlCommand extends BaseCommand {

    /**
     * Set only by checkParameters, and read later by sendUrlToExternalBrowser.
     */
    private String mUrl;

    @Override
    public boolean checkParameters() {

        mUrl = parameters.getString("url");

        return !(TextUtils.isEmpty(mUrl));
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        sendUrlToExternalBrowser();
        return Observable.just(new ActionResult(SUCCEED));
    }

    private void sendUrlToExternalBrowser() {
        Context context = BasePlugin.getPluginContext().getApplication();
        Uri uri = Uri.parse(mUrl);
        boolean isBrowserProtocol = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
        if(isBrowserProtocol) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "The provided url is not a browser url. It must start with http:// or https:// .",Toast.LENGTH_LONG).show();
        }
    }

}
