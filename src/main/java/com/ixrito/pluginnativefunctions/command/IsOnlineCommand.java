/*
 * Reports whether the device has an active network that is connected or connecting. The answer is
 * the string "true" or "false" under the "isOnline" key of a result that is always SUCCEED. It
 * takes no parameters, so checkParameters always accepts.
 */
package com.ixrito.pluginnativefunctions.command;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import static com.ixrito.composer.coreapi.command.ActionResult.ActionResultState.SUCCEED;

public class IsOnlineCommand extends BaseCommand {


    private static final String TAG = "IsOnlineCommand";

    @Override
    protected ActionResult run() throws CommandException {

        CdnLog.i(TAG, "run()");

        ConnectivityManager connectivityManager = (ConnectivityManager) BasePlugin.getPluginContext()
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network, for example with no link at all, counts as offline, and a network
        // that is still connecting counts as online.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        ActionResult actionResult = new ActionResult(SUCCEED);
        // The value is stored as a string, not a boolean, so callers must compare it against
        // "true".
        actionResult.getData().putString("isOnline", String.valueOf(isConnected));

        return actionResult;
    }

    @Override
    public boolean checkParameters() {
        return true;
    }
}
