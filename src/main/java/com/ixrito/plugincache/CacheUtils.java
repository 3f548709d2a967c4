package com.ixrito.plugincache;

import android.content.Context;
import android.os.Bundle;

import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for Cache
 */
public final class CacheUtils {

    private static final String TAG = "CacheUtils";
    private static final long CACHE_FILE_MAX_SIZE = 2 * 1024 * 1024; // 2Mo at maximum
    private static final String CACHE_STORE_KEY = "store";
    private static final String CACHE_STORE_DEFAULT_VALUE = "GLOBAL";
    /**
     * One cache per store name, kept for the process lifetime; access is guarded by the
     * synchronized getter.
     */
    private static Map<String, SimpleDiskCache> diskCaches = new HashMap<>();

    private CacheUtils() {
        // Cannot be instantiated
    }

    /**
     * Return the instance of the disk cache, either if the store is provided or not
     *
     * @return the instance, or null if it could not be opened
     */
    public static synchronized SimpleDiskCache getCache(Bundle data) {
        // Requests with no store share the GLOBAL cache directory.
        String store = data.getString(CACHE_STORE_KEY, CACHE_STORE_DEFAULT_VALUE);

        SimpleDiskCache DISK_CACHE = diskCaches.get(store);
        if (DISK_CACHE == null) {
            try {
                Context context = BasePlugin.getPluginContext().getApplication();
                // Each store gets its own subfolder of the app cache dir, capped at 2 MiB (2 *
                // 1024 * 1024 = 2097152 bytes).
                DISK_CACHE = SimpleDiskCache.open(new File(context.getCacheDir(), store), 1, CACHE_FILE_MAX_SIZE);
                diskCaches.put(store, DISK_CACHE);
            } catch (IOException e) {
                CdnLog.e(TAG, "Error while initializing DiskCache", e);
            }
        }
        return DISK_CACHE;
    }
}
