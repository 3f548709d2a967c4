/*
 * Builds a request for the consumed Teldatec PDF command that carries type 4, name and content,
 * and returns that command's result stream as its own. checkParameters must run before
 * runAsPromise because it fills the fields read there.
 */
package com.ixrito.plugincompatibilitycdn.command;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.plugincompatibilitycdn.CompatibilityCDNPlugin;

import rx.Observable;

/**
 * Forwards inline PDF content to the Teldatec PDF command.
 */
public class OpenPdfCommand extends BaseCommand {

    private String name;
    private String content;

    @Override
    public boolean checkParameters() {
        name = parameters.getString("name");
        content = parameters.getString("content");

        // Only content is required; name is not checked and is forwarded with whatever getString
        // returned for it.
        return !TextUtils.isEmpty(content);
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        CommandRequest openPdfCommand = new CommandRequest(CompatibilityCDNPlugin.getConsumedCommand("TeldatecOpenPdfCommand"));
        // Type 4 has the same value as ACTION_TELDATEC_PDF in TeldatecActionCommand.
        openPdfCommand.getParameters().putInt("type", 4);
        openPdfCommand.getParameters().putString("name", name);
        openPdfCommand.getParameters().putString("content", content);

        return BasePlugin.getPluginContext().runCommand(openPdfCommand);
    }

}
