/*
 * Builds a request for the consumed WsCDNNumberOfTransfersCommand and returns that command's
 * result stream directly, adding no parameters, mapping or logging of its own; validation always
 * passes.
 */
package com.ixrito.plugincompatibilitycdn.command;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.plugincompatibilitycdn.CompatibilityCDNPlugin;

import rx.Observable;

public class WsNotifCommand extends BaseCommand {

    @Override
    public Observable<ActionResult> runAsPromise() {
        CommandRequest wsNotifCommand = new CommandRequest(CompatibilityCDNPlugin.getConsumedCommand("WsCDNNumberOfTransfersCommand"));

        return BasePlugin.getPluginContext().runCommand(wsNotifCommand);
    }

    @Override
    public boolean checkParameters() {
        return true;
    }
}
