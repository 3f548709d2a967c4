package com.ixrito.plugincache.command;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.plugincache.CachePlugin;
import com.ixrito.plugincache.CacheUtils;
import com.ixrito.plugincache.SimpleDiskCache;

import java.io.IOException;

/**
 * Command to read a value from the cache: {key: "myKey", store: "myStore"}.
 * The value comes back under "value"; an unknown key gives FAILED.
 * The GLOBAL store is used when 'store' is not set.
 */
public class GetCacheCommand extends BaseCommand {

    private String mKey;

    @Override
    public boolean checkParameters() {
        // run relies on the key read here.
        mKey = parameters.getString(CachePlugin.CACHE_KEY);
        // A missing or empty key rejects the command.
        return !TextUtils.isEmpty(mKey);
    }

    @Override
    protected ActionResult run() throws CommandException {
        try {
            String value = openCache(parameters).getString(mKey);
            // A missing entry is a FAILED result. Only disk errors throw.
            if (value == null) {
                ActionResult result = new ActionResult(ActionResult.ActionResultState.FAILED);
                result.getData().putString("message", String.format("%s not in cache", mKey));
                return result;
            }
            ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);
            result.getData().putString(CachePlugin.CACHE_VALUE, value);
            return result;
        } catch (IOException e) {
            throw new CommandException(e.getMessage());
        }
    }

    /**
     * @throws CommandException if the store could not be opened
     */
    static SimpleDiskCache openCache(Bundle parameters) throws CommandException {
        SimpleDiskCache cache = CacheUtils.getCache(parameters);
        if (cache == null) {
            throw new CommandException("Cache could not be opened");
        }
        return cache;
    }
}
