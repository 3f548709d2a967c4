package com.ixrito.composer.coreapi.plugin;

import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.event.OnEventListener;
import com.ixrito.composer.coreapi.models.MenuEntry;

import java.util.List;

/**
 * Base class for Plugin Contract
 */
public abstract class BasePlugin implements Plugin, OnEventListener {

    /**
     * There is one context shared by every plugin: each BasePlugin constructor replaces it, and
     * the last plugin constructed wins.
     */
    protected static PluginContext sPluginContext = null;

    /**
     * Like the other static helpers here, this throws if no plugin has been constructed yet.
     */
    protected static String getColor(String key, String defColor) {
        return sPluginContext.getPluginColor(key, defColor);
    }

    protected static String getConfiguration(String name, String defValue) {
        return sPluginContext.getPluginConfig(name, defValue);
    }

    /**
     * Returns null if the key is missing from the descriptor. The failure is logged but not
     * thrown.
     */
    protected static ConsumedCommandName getConsumedCommand(PluginDescriptionHelper.PluginDescriptor pluginDescriptor,
                                                            String key) {
        return PluginDescriptionHelper.getConsumedCommand(pluginDescriptor, key);
    }

    protected static ConsumedNavigationName getConsumedNavigation(PluginDescriptionHelper.PluginDescriptor pluginDescriptor,
                                                                  String key) {
        return PluginDescriptionHelper.getConsumedNavigation(pluginDescriptor, key);
    }

    protected static ExposedCommandName getExposedCommand(PluginDescriptionHelper.PluginDescriptor pluginDescriptor,
                                                          String key) {
        return PluginDescriptionHelper.getExposedCommand(pluginDescriptor, key);
    }

    protected static ExposedNavigationName getExposedNavigation(PluginDescriptionHelper.PluginDescriptor pluginDescriptor,
                                                                String key) {
        return PluginDescriptionHelper.getExposedNavigation(pluginDescriptor, key);
    }

    /**
     * Static method to get the plugin context
     *
     * @return plugin context
     */
    public static PluginContext getPluginContext() {
        return sPluginContext;
    }

    protected static String getTranslation( String id, String defaultValue ) {
        return sPluginContext.getPluginTranslation(id, defaultValue);
    }

    /**
     * Set Plugin context
     *
     * @param pluginContext plugin context
     */
    protected synchronized void setPluginContext ( PluginContext pluginContext ) {
        sPluginContext = pluginContext;
    }


    public BasePlugin(PluginContext pluginContext) {
        setPluginContext( pluginContext );
    }

    /**
     * Get Commands intents to check that plugin is in executor and a given
     * plugin command intents are available
     *
     * @return List of ActionIntent
     */
    @Override
    public abstract List<ActionIntent> getCommandIntents();

    /**
     * Accessor to the menu items for this Plugin
     *
     * @return List of MenuEntry
     */
    @Override
    public abstract List<MenuEntry> getMainMenuEntries();

    /**
     * Get Navigation intents to check that plugin is in executor and a given
     * plugin navigation intents are available
     *
     * @return List of ActionIntent
     */
    @Override
    public abstract List<ActionIntent> getNavigationIntents();

}
