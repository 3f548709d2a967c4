/*
 * Ignores parameters and simulates a click on the same "cdnSimulators" menu item, then reports
 * success.
 */
package com.ixrito.templateoriginalcdn.command;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

/**
 * SimulateurLivretEpargne
 * Parameters : "none"
 */

public class SimulateurLivretEpargneCommand extends BaseCommand{

    @Override
    public boolean checkParameters() {
        return true;
    }

    @Override
    protected ActionResult run() throws CommandException {
        // Simulate click on the simulators menu item
        BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnSimulators");
        // The result does not depend on whether the menu item exists or the click leads anywhere.
        return new ActionResult(ActionResult.ActionResultState.SUCCEED);
    }
}
