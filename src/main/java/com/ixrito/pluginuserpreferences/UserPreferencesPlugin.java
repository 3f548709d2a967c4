package com.ixrito.pluginuserpreferences;

import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.plugin.ConsumedNavigationName;
import com.ixrito.composer.coreapi.plugin.ExposedCommandName;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.composer.coreapi.plugin.PluginDescriptionHelper;
import com.ixrito.pluginuserpreferences.command.ClearSecuredUserPreferencesCommand;
import com.ixrito.pluginuserpreferences.command.ClearUserPreferencesCommand;
import com.ixrito.pluginuserpreferences.command.GetSecuredUserPreferencesCommand;
import com.ixrito.pluginuserpreferences.command.GetUserPreferencesCommand;
import com.ixrito.pluginuserpreferences.command.RemoveSecuredUserPreferencesCommand;
import com.ixrito.pluginuserpreferences.command.RemoveUserPreferencesCommand;
import com.ixrito.pluginuserpreferences.command.SetSecuredUserPreferencesCommand;
import com.ixrito.pluginuserpreferences.command.SetUserPreferencesCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides a way to store user preferences: plugins, end-users, ...
 */
public class UserPreferencesPlugin extends BasePlugin {
    /**
     * Log tag used for the start event in onEvent.
     */
    private static final String TAG = "UserPreferencesPlugin";
    private static final int DESCRIPTOR_FILE_RES_ID = R.raw.pup_descriptor;

    /**
     * The main key for fetching the user preference entry
     * ex: {"entries":{"lang":"FR"}}, the key is "lang".
     */
    public static final String USER_PREFERENCE_KEY = "key";

    /**
     * The entries bundle
     * ex: {"entries":{"lang":"FR"}}, "entries".
     */
    public static final String USER_PREFERENCE_ENTRIES = "entries";

    /**
     * constructor
     *
     * @param context The runtime context of the plugin manager
     */
    public UserPreferencesPlugin(final PluginContext context) {
        super(context);

        // The descriptor must be registered here before any static getter below calls
        // getPluginDescriptor.
        PluginDescriptionHelper.initInstance(sPluginContext, DESCRIPTOR_FILE_RES_ID);
    }

    /**
     * Get the plugin descriptor.
     *
     * @return The plugin descriptor.
     */
    private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor() {
        // Only works after the constructor has initialised the helper for this resource id.
        return PluginDescriptionHelper.getDescriptor(DESCRIPTOR_FILE_RES_ID);
    }

    /**
     * Get plugin color.
     *
     * @param key The color key.
     * @return Color value corresponding to the specified key.
     */
    public static String getColor(final String key) {
        // Colors are looked up under the plugin acronym taken from the descriptor.
        return BasePlugin.getColor(getPluginDescriptor().getAcronym(), key);
    }

    /**
     * Get plugin configuration.
     *
     * @param key The configuration key.
     * @return Configuration value corresponding to the specified key.
     */
    public static String getConfiguration(final String key) {
        // Configuration values are scoped by the plugin acronym from the descriptor.
        return BasePlugin.getConfiguration(getPluginDescriptor().getAcronym(), key);
    }

    /**
     * Get a consumed command from its [simple] name.
     *
     * @param consumedCommandName the consumed command [simple] name.
     * @return The named consumed command instance.
     */
    public static ConsumedCommandName getConsumedCommand(final String consumedCommandName) {
        return PluginDescriptionHelper.getConsumedCommand(getPluginDescriptor(), consumedCommandName);
    }

    /**
     * Get a consumed navigation from its [simple] name.
     *
     * @param consumedNavigationName the consumed navigation [simple] name.
     * @return The named consumed navigation instance.
     */
    public static ConsumedNavigationName getConsumedNavigation(final String consumedNavigationName) {
        return PluginDescriptionHelper.getConsumedNavigation(getPluginDescriptor(), consumedNavigationName);
    }

    /**
     * Get an exposed command from its [simple] name.
     *
     * @param exposedCommandName the exposed command [simple] name.
     * @return The named exposed command instance.
     */
    public static ExposedCommandName getExposedCommand(final String exposedCommandName) {
        return PluginDescriptionHelper.getExposedCommand(getPluginDescriptor(), exposedCommandName);
    }

    /**
     * Get an exposed navigation from its [simple] name.
     *
     * @param exposedNavigationName the exposed navigation [simple] name.
     * @return The named exposed navigation instance.
     */
    public static ExposedNavigationName getExposedNavigation(final String exposedNavigationName) {
        return PluginDescriptionHelper.getExposedNavigation(getPluginDescriptor(), exposedNavigationName);
    }

    /**
     * Get plugin translation.
     *
     * @param key The translation key.
     * @return translation value for the specified key.
     */
    public static String getTranslation(final String key) {
        // Translations are scoped by the plugin acronym from the descriptor.
        return BasePlugin.getTranslation(getPluginDescriptor().getAcronym(), key);
    }

    /**
     * Get all command intents exposed by this plugin.
     *
     * @return the list of command intents exposed by this plugin.
     */
    @Override
    public List<ActionIntent> getCommandIntents() {
        // Each name passed to getExposedCommand must match an exposed command in the descriptor
        // file, or the intent is built from whatever the helper returns for an unknown name.
        final List<ActionIntent> commandIntents = new ArrayList<>();
        commandIntents.add(new ActionIntent(getExposedCommand("GetUserPreferencesCommand"), GetUserPreferencesCommand.class));
        commandIntents.add(new ActionIntent(getExposedCommand("SetUserPreferencesCommand"), SetUserPreferencesCommand.class));
        commandIntents.add(new ActionIntent(getExposedCommand("RemoveUserPreferencesCommand"), RemoveUserPreferencesCommand.class));
        commandIntents.add(new ActionIntent(getExposedCommand("ClearUserPreferencesCommand"), ClearUserPreferencesCommand.class));
        // Secured variants reuse the parameter checks of their plain parents and only swap the
        // backing store.
        commandIntents.add(new ActionIntent(getExposedCommand("GetSecuredUserPreferencesCommand"), GetSecuredUserPreferencesCommand.class));
        commandIntents.add(new ActionIntent(getExposedCommand("SetSecuredUserPreferencesCommand"), SetSecuredUserPreferencesCommand.class));
        commandIntents.add(new ActionIntent(getExposedCommand("RemoveSecuredUserPreferencesCommand"), RemoveSecuredUserPreferencesCommand.class));
        commandIntents.add(new ActionIntent(getExposedCommand("ClearSecuredUserPreferencesCommand"), ClearSecuredUserPreferencesCommand.class));
        return commandIntents;
    }

    /**
     * Get all menu items exposed by this plugin.
     *
     * @return the list of menu items exposed by this plugin.
     */
    @Override
    public List<MenuEntry> getMainMenuEntries() {
        // This plugin exposes no menu entries and no navigation.
        return Collections.emptyList();
    }

    /**
     * Get all navigation intents exposed by this plugin.
     *
     * @return the list of navigation intents exposed by this plugin.
     */
    @Override
    public List<ActionIntent> getNavigationIntents() {
        return Collections.emptyList();
    }

    /**
     * Handle the received event.
     *
     * @param event The broadcast event to handle.
     */
    @Override
    public void onEvent(final Event event) {
        // System Events
        switch (event.getType()) {
            // Only the start event is handled; every other event type is ignored.
            case ON_START:
                // Called when the plugin is started
                CdnLog.i(TAG, "UserPreferencesPlugin started");
                break;
            default:
                break;
        }
    }
}
