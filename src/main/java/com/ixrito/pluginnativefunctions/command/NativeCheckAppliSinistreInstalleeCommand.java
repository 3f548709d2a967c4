/*
 * Tells the caller whether the package "com.cdn" is installed with a launchable activity. The
 * answer is a boolean "result" in a SUCCEED result. The package-manager lookup runs synchronously,
 * and the finished result is wrapped in an Observable.
 */
package com.ixrito.pluginnativefunctions.command;

import android.content.Context;
import android.content.Intent;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import rx.Observable;

import static com.ixrito.composer.coreapi.command.ActionResult.ActionResultState.SUCCEED;

public class NativeCheckAppliSinistreInstalleeCommand extends BaseCommand {

    private static final String ASSUP_APP_PACKAGE_NAME = "com.cdn";

    @Override
    public boolean checkParameters() {
        return true;
    }

    @Override
    public Observable<ActionResult> runAsPromise() {

        Context context = BasePlugin.getPluginContext().getApplication();
        ActionResult actionResult = new ActionResult(SUCCEED);
        // The value defaults to false so the key is always present, and it flips to true only when
        // a launch intent exists.
        actionResult.getData().putBoolean("result", false);

        Intent launch= context.getPackageManager().getLaunchIntentForPackage(ASSUP_APP_PACKAGE_NAME);
        if(launch !=null) {
            actionResult.getData().putBoolean("result", true);
        }

        return Observable.just(actionResult);
    }

}
