package com.ixrito.composer.coreengine;

import android.app.Application;

/**
 * Holds the engine's one context: the application creates it first, then registers its plug-ins
 * and template through it.
 */
public final class ContextHolder {

    private static DefaultContext sInstance;

    private ContextHolder() {
    }

    /**
     * Each call builds a new context, and that empties the command and navigation registries.
     * getInstance returns null until the first call.
     */
    public static synchronized void initInstance(Application application) {
        sInstance = new DefaultContext(application);
    }

    public static DefaultContext getInstance() {
        return sInstance;
    }
}
