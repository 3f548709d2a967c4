/*
 * Deletes one key from the in-memory map that ProfileManagementUtils supplies for these
 * parameters. checkParameters must run before run, because it fills the key field that run reads.
 */
package com.ixrito.pluginprofilemanagement.command.memory;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.pluginprofilemanagement.ProfileManagementUtils;

public class CurrentProfileRemoveMemoryCommand extends BaseCommand {
    private String mMemoryKey;

    @Override
    public boolean checkParameters() {
        mMemoryKey = this.parameters.getString("key");
        // A missing, null or empty "key" makes the check fail.
        return parameters.containsKey("key") && mMemoryKey != null && mMemoryKey.length() > 0;
    }

    @Override
    protected ActionResult run() throws CommandException {

        // An unknown key gives FAILED with errorType "UNKNOWN_KEY". A known key whose removed
        // value is null gives a plain FAILED with no errorType, so the two cases can be told
        // apart.
        if(!ProfileManagementUtils.getMemory(this.parameters).containsKey(mMemoryKey)){
            ActionResult error =new ActionResult(ActionResult.ActionResultState.FAILED);
            error.getData().putString("errorType", "UNKNOWN_KEY");
            return error;
        }

        String value = ProfileManagementUtils.getMemory(this.parameters).remove(mMemoryKey);
        return new ActionResult(value != null ? ActionResult.ActionResultState.SUCCEED : ActionResult.ActionResultState.FAILED);
    }
}
