/*
 * Registers a cache plugin that exposes four commands (get, set, remove and clear) and one main
 * menu entry that requests the clear command. The constructor loads the plugin descriptor from a
 * raw resource. The static helpers resolve command and navigation names, configuration,
 * translations and colors through that descriptor, so the constructor must run before any of them
 * is called. The public constants expose the strings "key", "value" and "entries" to other
 * classes.
 */
package com.ixrito.plugincache;

import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.plugin.ConsumedNavigationName;
import com.ixrito.composer.coreapi.plugin.ExposedCommandName;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.composer.coreapi.plugin.PluginDescriptionHelper;
import com.ixrito.plugincache.command.ClearCacheCommand;
import com.ixrito.plugincache.command.GetCacheCommand;
import com.ixrito.plugincache.command.RemoveCacheCommand;
import com.ixrito.plugincache.command.SetCacheCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plugin to handle cache
 */
public class CachePlugin extends BasePlugin {
    public static final String CACHE_KEY = "key";
    public static final String CACHE_VALUE = "value";
    public static final String CACHE_ENTRIES = "entries";
    private static final String TAG = "CachePlugin";
    /**
     * The same resource id is used for registration in the constructor and for lookup in
     * getPluginDescriptor; both must match.
     */
    private static final int DESCRIPTOR_FILE_RES_ID = R.raw.pcf_descriptor;

    public CachePlugin(PluginContext pluginContext) {
        super(pluginContext);
        // The descriptor is registered here so that getCommandIntents, getMainMenuEntries and the
        // other static helpers can resolve it later.
        PluginDescriptionHelper.initInstance(sPluginContext, DESCRIPTOR_FILE_RES_ID);
    }

    @Override
    public void onEvent(Event event) {
        // Only ON_START is handled, and only by logging; with no default branch, all other event
        // types are ignored without a log line.
        switch (event.getType()) {
            case ON_START:
                CdnLog.i(TAG, "CachePlugin started");
                break;
        }
    }

    @Override
    public List<ActionIntent> getCommandIntents() {
        List<ActionIntent> list = new ArrayList<>();
        // Each name is resolved against the descriptor's exposed commands, so these strings must
        // match its entries.
        list.add(new ActionIntent(getExposedCommand("GetCacheCommand"), GetCacheCommand.class));
        list.add(new ActionIntent(getExposedCommand("SetCacheCommand"), SetCacheCommand.class));
        list.add(new ActionIntent(getExposedCommand("RemoveCacheCommand"), RemoveCacheCommand.class));
        list.add(new ActionIntent(getExposedCommand("ClearCacheCommand"), ClearCacheCommand.class));
        return list;
    }

    @Override
    public List<ActionIntent> getNavigationIntents() {
        // This plugin contributes no navigation targets.
        return Collections.emptyList();
    }

    @Override
    public List<MenuEntry> getMainMenuEntries() {
        List<MenuEntry> list = new ArrayList<>();
        // The single entry has id "clear_cache", a label read from a string resource, and a
        // CommandRequest for the same exposed ClearCacheCommand name that getCommandIntents
        // registers.
        list.add(
                new MenuEntry(
                        "clear_cache",
                        sPluginContext.getApplication().getString(R.string.plugincache_menu_entry_label),
                        new CommandRequest(
                                getExposedCommand("ClearCacheCommand")
                        )
                )
        );
        return list;
    }

    private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor() {
        // The descriptor is fetched by resource id on every call, not kept in a field.
        return PluginDescriptionHelper.getDescriptor(DESCRIPTOR_FILE_RES_ID);
    }

    public static ExposedCommandName getExposedCommand(String commandName) {
        return PluginDescriptionHelper.getExposedCommand(getPluginDescriptor(), commandName);
    }

    public static ConsumedCommandName getConsumedCommand(String commandName) {
        return PluginDescriptionHelper.getConsumedCommand(getPluginDescriptor(), commandName);
    }

    public static ExposedNavigationName getExposedNavigation(String navigationName) {
        return PluginDescriptionHelper.getExposedNavigation(getPluginDescriptor(), navigationName);
    }

    public static ConsumedNavigationName getConsumedNavigation(String navigationName) {
        return PluginDescriptionHelper.getConsumedNavigation(getPluginDescriptor(), navigationName);
    }

    /**
     * Lookups are keyed by the descriptor acronym, so configuration is scoped to this plugin;
     * getTranslation and getColor use the same scoping.
     */
    public static String getConfiguration(String key) {
        return BasePlugin.getConfiguration(getPluginDescriptor().getAcronym(), key);
    }

    public static String getTranslation(String key) {
        return BasePlugin.getTranslation(getPluginDescriptor().getAcronym(), key);
    }

    public static String getColor(String color) {
        return BasePlugin.getColor(getPluginDescriptor().getAcronym(), color);
    }
}
