package com.ixrito.plugincache.command;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;

import java.io.IOException;

/**
 * Command to empty a cache store: {store: "myStore"}.
 * The GLOBAL store is used when 'store' is not set (the menu entry clears it).
 */
public class ClearCacheCommand extends BaseCommand {

    @Override
    public boolean checkParameters() {
        // No parameter is required: without 'store' the GLOBAL store is cleared.
        return true;
    }

    @Override
    protected ActionResult run() throws CommandException {
        try {
            // Empties the whole store, not one key. A store that cannot be opened fails here as a
            // CommandException.
            GetCacheCommand.openCache(parameters).clear();
        } catch (IOException e) {
            throw new CommandException(e.getMessage());
        }
        ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);
        result.getData().putString("message", "Cache cleared");
        return result;
    }
}
