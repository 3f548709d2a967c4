/*
 * Takes no parameters. It logs, broadcasts ON_AUTHENT_KO through the plugin context, and reports
 * success synchronously.
 */
package com.ixrito.plugincompatibilitycdn.command;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

public class AuthKOCommand extends BaseCommand {

    @Override
    public boolean checkParameters() {
        return true;
    }

    @Override
    protected ActionResult run() throws CommandException {
        CdnLog.d("Command AuthentKO ", " -> send event = Authent ko");

        BasePlugin.getPluginContext().sendEvent(EventType.ON_AUTHENT_KO.getEvent());

        // Success is reported whatever the receivers of the event then do.
        return new ActionResult(ActionResult.ActionResultState.SUCCEED);
    }
}
