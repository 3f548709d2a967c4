/*
 * Launches the package "com.cdn" when the package manager has a launch intent for it. Otherwise it
 * opens that package's store details URL through ACTION_VIEW. Both branches return the same
 * SUCCEED result, emitted at once through an Observable, so the caller cannot tell which branch
 * ran.
 */
package com.ixrito.pluginnativefunctions.command;

import android.content.Context;
import android.content.Intent;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.utils.MiscUtil;

import rx.Observable;

import static com.ixrito.composer.coreapi.command.ActionResult.ActionResultState.SUCCEED;

public class NativeStartAppliSinistreCommand extends BaseCommand {

    private static final String ASSUP_APP_PACKAGE_NAME = "com.cdn";
    private static final String STORE_URL = "http://play.google.com/store/apps/details?id=" + ASSUP_APP_PACKAGE_NAME;

    @Override
    public boolean checkParameters() {
        return true;
    }


    @Override
    public Observable<ActionResult> runAsPromise() {

        Context context = BasePlugin.getPluginContext().getApplication();
        ActionResult actionResult = new ActionResult(SUCCEED);
        // A null launch intent means the package is not installed or has no launchable activity.
        Intent launch= context.getPackageManager().getLaunchIntentForPackage(ASSUP_APP_PACKAGE_NAME);
        if(launch !=null) {
            context.startActivity(launch);
        } else {
            goToPlayStore();
        }

        return Observable.just(actionResult);
    }

    private void goToPlayStore() {
        // The URL is the fixed store prefix with the package name appended, converted to a Uri by
        // MiscUtil. NEW_TASK is required because the start uses the application context.
        Intent webAppStore = new Intent(Intent.ACTION_VIEW, MiscUtil.strUrlToUri(STORE_URL));
        webAppStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BasePlugin.getPluginContext().getApplication().startActivity(webAppStore);

    }

}
