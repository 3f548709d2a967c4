/*
 * Opens an SMS composer addressed to the "to" parameter, with the optional "body" parameter as its
 * text, by starting an ACTION_SENDTO smsto intent from the application context. checkParameters
 * rejects a null parameter set or an empty "to". run reports SUCCEED when the activity starts and
 * FAILED, after logging, when starting it throws.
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

public class SmsCommand extends BaseCommand {


        private final static String TAG = "SmsCommand";

        @Override
        public boolean checkParameters() {

            return parameters != null &&
                    !TextUtils.isEmpty(parameters.getString("to"));
        }

        @Override
        protected ActionResult run() throws CommandException {
            String numphone = parameters.getString("to");

            // Uri.fromParts encodes the number, so symbols in it are escaped rather than parsed as
            // URI syntax.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", numphone, null));
            // "sms_body" is the extra key that carries the prefilled text. A missing "body" puts a
            // null value under it.
            intent.putExtra("sms_body", parameters.getString("body"));
            // The flag is needed because the start uses the application context rather than an
            // activity.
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
