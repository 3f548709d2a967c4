package com.ixrito.plugincache.command;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.plugincache.CachePlugin;
import com.ixrito.plugincache.SimpleDiskCache;

import java.io.IOException;

/**
 * Command to write values into the cache: {entries: {myKey: "myValue"}, store: "myStore"}
 * or, from a web view, {key: "myKey", value: "myValue", store: "myStore"}.
 * The GLOBAL store is used when 'store' is not set.
 */
public class SetCacheCommand extends BaseCommand {

    private Bundle mEntries;

    @Override
    public boolean checkParameters() {
        mEntries = parameters.getBundle(CachePlugin.CACHE_ENTRIES);
        String key = parameters.getString(CachePlugin.CACHE_KEY);
        // The key/value form is used only without an entries bundle. When both are sent, the
        // entries win. containsKey lets an explicit null value count.
        if (mEntries == null && !TextUtils.isEmpty(key) && parameters.containsKey(CachePlugin.CACHE_VALUE)) {
            mEntries = new Bundle();
            mEntries.putString(key, parameters.getString(CachePlugin.CACHE_VALUE));
        }
        // An empty entries bundle is rejected.
        return mEntries != null && mEntries.size() > 0;
    }

    @Override
    protected ActionResult run() throws CommandException {
        SimpleDiskCache cache = GetCacheCommand.openCache(parameters);
        try {
            // Entries are written one by one. If one fails, those before it stay written.
            for (String key : mEntries.keySet()) {
                // A null or non-string value is stored as an empty string.
                cache.put(key, mEntries.getString(key, ""));
            }
        } catch (IOException e) {
            throw new CommandException(e.getMessage());
        }
        return new ActionResult(ActionResult.ActionResultState.SUCCEED);
    }
}
