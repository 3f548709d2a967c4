/*
 * Copies each entry of the "entries" Bundle into the in-memory map that ProfileManagementUtils
 * supplies. The pairs written are returned under "value", flattened by
 * ProfileManagementUtils.mapToString. checkParameters captures the Bundle that run later iterates.
 */
package com.ixrito.pluginprofilemanagement.command.memory;

import android.os.Bundle;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.pluginprofilemanagement.ProfileManagementUtils;

import java.util.HashMap;
import java.util.Map;

public class CurrentProfileSetMemoryCommand extends BaseCommand {
    private Bundle memoryEntries;
    @Override
    public boolean checkParameters() {
        memoryEntries = this.parameters.getBundle("entries");
        // An absent, null or empty Bundle is rejected, so run always has at least one entry to
        // write.
        return parameters.containsKey("entries") && memoryEntries != null && memoryEntries.size() > 0;
    }

    @Override
    protected ActionResult run() throws CommandException {
        ActionResult actionResult = new ActionResult(ActionResult.ActionResultState.SUCCEED);

        Map<String, String> values = new HashMap<>();
        for (String key : memoryEntries.keySet()) {
            // Bundle.getString yields null for an entry that is not a String, and that null is
            // passed to put as is.
            String value = memoryEntries.getString(key);

            ProfileManagementUtils.getMemory(this.parameters).put(key,value);
            // The local map mirrors only this call's writes. For example, with memory {a=1} and
            // entries {b=2}, the result is mapToString({b=2}).
            values.put(key, value);

        }

        actionResult.getData().putString("value", ProfileManagementUtils.mapToString(values));
        return actionResult;
    }
}
