/*
 * Empties the in-memory key-value map that ProfileManagementUtils supplies for this command's
 * parameters. It then logs the clear and reports success with a "message" entry.
 */
package com.ixrito.pluginprofilemanagement.command.memory;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.pluginprofilemanagement.ProfileManagementUtils;

public class CurrentProfileClearMemoryCommand extends BaseCommand {
    private static final String TAG = "CurrentProfMemoryClear";

    @Override
    protected ActionResult run() throws CommandException {
        // All entries are dropped at once with no per-key check. Clearing a map that is already
        // empty still reaches the SUCCEED result below.
        ProfileManagementUtils.getMemory(parameters).clear();
        CdnLog.i(TAG, "Memory cleared");

        ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);
        result.getData().putString("message", "Memory cleared");
        return result;
    }

    @Override
    public boolean checkParameters() {
        return true;
    }
}
