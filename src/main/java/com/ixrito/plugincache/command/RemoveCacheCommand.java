package com.ixrito.plugincache.command;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.plugincache.CachePlugin;

import java.io.IOException;

/**
 * Command to remove a value from the cache: {key: "myKey", store: "myStore"}.
 * An unknown key gives FAILED. The GLOBAL store is used when 'store' is not set.
 */
public class RemoveCacheCommand extends BaseCommand {

    private String mKey;

    @Override
    public boolean checkParameters() {
        mKey = parameters.getString(CachePlugin.CACHE_KEY);
        // The same key rule as GetCacheCommand.
        return !TextUtils.isEmpty(mKey);
    }

    @Override
    protected ActionResult run() throws CommandException {
        try {
            // False means no entry was stored under the key, reported as FAILED as a missing read
            // is.
            if (!GetCacheCommand.openCache(parameters).remove(mKey)) {
                ActionResult result = new ActionResult(ActionResult.ActionResultState.FAILED);
                result.getData().putString("message", String.format("%s not in cache", mKey));
                return result;
            }
        } catch (IOException e) {
            throw new CommandException(e.getMessage());
        }
        return new ActionResult(ActionResult.ActionResultState.SUCCEED);
    }
}
