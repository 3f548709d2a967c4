/*
 * Reads the "value" request parameter as a URL query string and keeps its non-empty parameters.
 * When an "email" parameter is present and an activity is displayed, it starts an ACTION_SEND
 * intent addressed to that recipient, with an optional subject and body. Success is returned
 * whether or not a mail intent is started.
 */
package com.ixrito.templateoriginalcdn.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Opens a mail composer from the query parameters (email, subject, body)
 * found in the "value" parameter.
 */

public class indexMailTabCommand extends BaseCommand {
    public static final String URL_RENDEZVOUS = "icd/zcl/rendezvous/index.html";

    @Override
    public boolean checkParameters() {
        return true;
    }

    @Override
    protected ActionResult run() throws CommandException {
        FragmentActivity mActivity = BasePlugin.getPluginContext().getDisplayedController().getActivity();
        // Unlike the other commands, this value comes from the request's parameters, and it may be
        // null.
        String valueMail = getRequest().getParameters().getString("value");

        if (valueMail != null){
            // Uri.parse needs a leading "?" for getQueryParameterNames to find the pairs. For
            // example, "email=x&subject=Hi" becomes "?email=x&subject=Hi", which yields the names
            // email and subject.
            Uri uriMail = Uri.parse(!valueMail.startsWith("?") ? "?" + valueMail : valueMail);

            Map<String, String> queryParamsMail = new HashMap<String, String>();

            String valMail = null;

            // getQueryParameter decodes percent-encoding and returns the first value when a name
            // repeats. Empty values are skipped, so "subject=" leaves subject null.
            Set<String> paramNamesEmail = uriMail.getQueryParameterNames();
            for (String paramName : paramNamesEmail) {
                valMail = uriMail.getQueryParameter(paramName);
                if (!TextUtils.isEmpty(valMail)){
                    queryParamsMail.put(paramName, valMail);
                }
            }

            String email = null;
            String subject = null;
            String emailBody = null;

            if (queryParamsMail.containsKey("email"))
                email = queryParamsMail.get("email");
            if (queryParamsMail.containsKey("subject"))
                subject = queryParamsMail.get("subject");
            if (queryParamsMail.containsKey("body"))
                emailBody = queryParamsMail.get("body");

            // set up mail
            if(mActivity != null) {
                if(email != null) {

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/html");
                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(email != null){
                        // EXTRA_EMAIL expects a String array of recipients, so the single address
                        // is wrapped in one.
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    }
                    if(subject != null){
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    }
                    if(emailBody !=  null){
                        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
                    }
                    Context context = BasePlugin.getPluginContext().getApplication().getApplicationContext();
                    // If no installed app handles ACTION_SEND for "text/html", startActivity
                    // throws ActivityNotFoundException.
                    context.startActivity(emailIntent);
                }

            }
        }
        return new ActionResult(ActionResult.ActionResultState.SUCCEED);

    }
}
