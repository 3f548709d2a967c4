/*
 * Opens an email composer addressed to the "to" parameter, with subject, body, cc and bcc filled
 * in, by starting an ACTION_SENDTO mailto intent from the application context. Every parameter
 * defaults to an empty string, so the command accepts any input. It returns SUCCEED when an
 * activity starts and FAILED, after logging, when starting it throws.
 */
package com.ixrito.pluginnativefunctions.command;

import android.content.Intent;
import android.net.Uri;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import static com.ixrito.composer.coreapi.command.ActionResult.ActionResultState.FAILED;
import static com.ixrito.composer.coreapi.command.ActionResult.ActionResultState.SUCCEED;

public class MailToCommand extends BaseCommand {


    private final static String TAG = "MailToCommand";

    @Override
    protected ActionResult run() throws CommandException {

        // The defaults keep nulls out of the URI and extras, so a missing "to" yields a mailto URI
        // with an empty address.
        String to = parameters.getString("to", "");
        String cc = parameters.getString("cc", "");
        String bcc = parameters.getString("bcc", "");
        String body = parameters.getString("body", "");
        String subject = parameters.getString("subject", "");

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // EXTRA_EMAIL, EXTRA_CC and EXTRA_BCC expect string arrays, so each field is wrapped in a
        // one-element array. An absent cc or bcc therefore still sends an array holding one empty
        // string.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        intent.putExtra(Intent.EXTRA_BCC, new String[]{bcc});
        // Needed because the activity is started from the application context rather than from an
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

    @Override
    public boolean checkParameters() {
        return true;
    }
}
