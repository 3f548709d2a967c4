/*
 * Forwards a mail request to the consumed NativeMailToCommand and returns that command's
 * observable as its own result.
 */
package com.ixrito.plugincompatibilitycdn.command;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.plugincompatibilitycdn.CompatibilityCDNPlugin;

import rx.Observable;

public class MailCommand extends BaseCommand {
    private String to;
    private String subject;
    private String body;
    private String cc;

    @Override
    public boolean checkParameters() {
        to = parameters.getString("recipient");
        subject = parameters.getString("subject");
        body = parameters.getString("body");
        cc = parameters.getString("cc");

        // Only the body is required; when recipient, subject or cc is absent, getString returns
        // null and that null is passed on.
        return !TextUtils.isEmpty(body);
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        final CommandRequest commandRequest = new CommandRequest(
                CompatibilityCDNPlugin.getConsumedCommand("NativeMailToCommand"));
        // The incoming "recipient" parameter is passed to the native command under the key "to".
        commandRequest.getParameters().putString("to", to);
        commandRequest.getParameters().putString("cc", cc);
        commandRequest.getParameters().putString("subject", subject);
        commandRequest.getParameters().putString("body", body);

        return BasePlugin.getPluginContext().runCommand(commandRequest);
    }
}
