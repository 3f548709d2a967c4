/*
 * Validates a non-empty contentToPrint and passes it, under the same key, to the consumed native
 * print command, returning that command's result stream. checkParameters must run before
 * runAsPromise since it stores the content.
 */
package com.ixrito.plugincompatibilitycdn.command;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.plugincompatibilitycdn.CompatibilityCDNPlugin;

import rx.Observable;

public class PrintThisCommand extends BaseCommand {

    private String mContentToPrint;

    @Override
    public boolean checkParameters() {
        mContentToPrint = parameters.getString("contentToPrint");
        // Null or empty content fails validation.
        return !TextUtils.isEmpty(mContentToPrint);
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        CommandRequest printThisCommand = new CommandRequest(CompatibilityCDNPlugin.getConsumedCommand("NativePrintCommand"));
        printThisCommand.getParameters().putString("contentToPrint", mContentToPrint);

        return BasePlugin.getPluginContext().runCommand(printThisCommand);
    }
}
