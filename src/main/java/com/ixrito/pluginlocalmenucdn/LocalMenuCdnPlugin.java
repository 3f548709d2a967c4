package com.ixrito.pluginlocalmenucdn;

import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.cookies.CookieStore;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.plugin.ConsumedNavigationName;
import com.ixrito.composer.coreapi.plugin.ExposedCommandName;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.composer.coreapi.plugin.PluginDescriptionHelper;
import com.ixrito.pluginlocalmenucdn.command.GetEntriesCommand;
import com.ixrito.pluginlocalmenucdn.utils.MenuUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plugin entry point. It exposes GetMenuEntriesCommand, and its static helpers resolve settings
 * through the acronym in the plc_descriptor resource.
 */
public class LocalMenuCdnPlugin extends BasePlugin {

    private static final String TAG = "LocalMenuCdnPlugin";

    /**
     * Raw resource (res/raw/plc_descriptor) describing this plugin.
     * It is used to look up the plugin acronym and its consumed and exposed commands and navigations.
     */
    private static final int DESCRIPTOR_FILE_RES_ID = R.raw.plc_descriptor;

    public LocalMenuCdnPlugin(PluginContext pluginContext) {
        super(pluginContext);
        // Load the plugin descriptor resource
        PluginDescriptionHelper.initInstance(sPluginContext, DESCRIPTOR_FILE_RES_ID);
    }

    public static String getColor(String name) {
        // Colors, configuration and translations are scoped by the plugin acronym, so they depend
        // on the descriptor having been loaded.
        return BasePlugin.getColor(getPluginDescriptor().getAcronym(), name);
    }

    /**
     * Return the configuration value found for the 'key' for this plugin
     *
     * @param key The Key value to retrieve
     * @return The associated String value
     */
    public static String getConfiguration(final String key) {
        return BasePlugin.getConfiguration(getPluginDescriptor().getAcronym(), key);
    }

    /**
     * Return the <consumedCommand> found for the 'key' in the PlcDescriptor resource
     *
     * @param key The Key value to retrieve in the PlcDescriptor
     * @return The associated Consumed Command attributes
     */
    public static ConsumedCommandName getConsumedCommand(String key) {
        return PluginDescriptionHelper.getConsumedCommand(getPluginDescriptor(), key);
    }

    /**
     * Return the <consumedNavigation> found for the 'key' in the plugin PlcDescriptor resource
     *
     * @param key The Key value to retrieve in the PlcDescriptor
     * @return The associated Consumed Navigation attributes
     */
    public static ConsumedNavigationName getConsumedNavigation(String key) {
        return PluginDescriptionHelper.getConsumedNavigation(getPluginDescriptor(), key);
    }

    /**
     * Return the <exposedCommand> found for the 'key' in the PlcDescriptor resource
     *
     * @param key The Key value to retrieve in the PlcDescriptor
     * @return The associated Exposed Command attributes
     */
    public static ExposedCommandName getExposedCommand(String key) {
        return PluginDescriptionHelper.getExposedCommand(getPluginDescriptor(), key);
    }

    /**
     * Return the <exposedNavigation> found for the 'key' in the plugin PlcDescriptor resource
     *
     * @param key The Key value to retrieve in the PlcDescriptor
     * @return The associated Exposed Navigation attributes
     */
    public static ExposedNavigationName getExposedNavigation(String key) {
        return PluginDescriptionHelper.getExposedNavigation(getPluginDescriptor(), key);
    }

    private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor() {
        return PluginDescriptionHelper.getDescriptor(DESCRIPTOR_FILE_RES_ID);
    }

    public static String getTranslation(String name) {
        return BasePlugin.getTranslation(getPluginDescriptor().getAcronym(), name);
    }

    @Override
    public List<ActionIntent> getCommandIntents() {
        // The list is mutable so the entry below can be added; it holds only the menu entries
        // command.
        List<ActionIntent> commandIntents = new ArrayList<>();
        commandIntents.add(new ActionIntent(
                getExposedCommand("GetMenuEntriesCommand"), //  Retrieve the Exposed <command> found for the 'key' in the PlcDescriptor resource
                GetEntriesCommand.class
        ));

        return commandIntents;
    }

    @Override
    public List<MenuEntry> getMainMenuEntries() {
        // Not used by the plugin
        return new ArrayList<>();
    }

    @Override
    public List<ActionIntent> getNavigationIntents() {
        // Not used by the plugin
        return Collections.emptyList();
    }

    /**
     * This method receive plugin event like ON_START or ON_REGISTER
     *
     * @param event Plugin event
     */
    @Override
    public void onEvent(final Event event) {
        // Only ON_START and ON_REGISTER are handled; every other event type is ignored.
        switch (event.getType()) {
            case ON_START:
                /*
                 * Plugin started
                 */
                CdnLog.i(TAG, "LocalMenuCdnPlugin started");
                break;
            case ON_REGISTER:
                /*
                 * Register event to perform global plugin init
                 */
                CookieStore.getInstance().loadCookiesFromSharedPreferences(LocalMenuCdnPlugin.getConfiguration("wsBaseUrl"));
                MenuUtils.addAppVersion(LocalMenuCdnPlugin.getConfiguration("wsBaseUrl"), null);

                break;
            default:
                break;
        }
    }
}
