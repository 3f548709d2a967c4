/*
 * Opens the phone dialer prefilled with the "to" parameter but does not place the call.
 * checkParameters accepts only a non-null parameter set with a non-empty "to". run builds an
 * ACTION_DIAL intent, starts it from the application context, and reports SUCCEED or FAILED.
 */
package com.ixrito.pluginnativefunctions.command;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import static com.ixrito.composer.coreapi.command.ActionResult.ActionResultState.FAILED;
import static com.ixrito.composer.coreapi.command.ActionResult.ActionResultState.SUCCEED;

public class CallCommand extends BaseCommand {

    private final static String TAG = "CallCommand";

    @Override
    public boolean checkParameters() {

        return parameters != null &&
                        !TextUtils.isEmpty(parameters.getString("to"));
    }

    @Override
    protected ActionResult run() throws CommandException {
        String numphone = parameters.getString("to");
        // Uri.fromParts encodes the number as the scheme-specific part, so a character such as '#'
        // is escaped instead of being read as a URI fragment.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", numphone, null));
        // The start comes from the application context rather than an activity, and startActivity
        // from a non-activity context needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            BasePlugin.getPluginContext().getApplication().startActivity(intent);
            return new ActionResult(SUCCEED);
        } catch (Exception e) {
            CdnLog.e(TAG, e.getMessage());
        }

        return new ActionResult(FAILED);

    }
}
