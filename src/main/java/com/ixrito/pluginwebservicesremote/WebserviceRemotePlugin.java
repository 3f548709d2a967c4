package com.ixrito.pluginwebservicesremote;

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
import com.ixrito.pluginwebservicesremote.command.WsCallCommand;
import com.ixrito.pluginwebservicesremote.command.WsGetCommand;
import com.ixrito.pluginwebservicesremote.command.WsPostCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plugin exposing the remote webservice commands.
 *
 */
public class WebserviceRemotePlugin extends BasePlugin {
    /**
     * Log tag.
     */
    private static final String TAG = "WebserviceRemotePlugin";
    /**
     * This descriptor resource supplies the acronym and command names used by every lookup below.
     */
    private static final int DESCRIPTOR_FILE_RES_ID = R.raw.pwr_descriptor;

    /**
     * Create the plugin.
     *
     * @param pluginContext the context of the plugin
     */
    public WebserviceRemotePlugin(final PluginContext pluginContext) {
        super(pluginContext);
        // The descriptor must be registered here before any static lookup; the getters depend on
        // it.
        PluginDescriptionHelper.initInstance(BasePlugin.sPluginContext,
                DESCRIPTOR_FILE_RES_ID);
    }

    /**
     * Return color value for this plugin's resources only.
     *
     * @param name the name attribute of the color.
     * @return the value of the color
     */
    public static String getColor(final String name) {
        // Scoped by the plugin acronym so names don't clash with other plugins' resources.
        return BasePlugin.getColor(getPluginDescriptor().getAcronym(), name);
    }

    /**
     * Return configuration value for this plugin's resources only.
     *
     * @param name the name attribute of the config.
     * @return the value of the config
     */
    public static String getConfiguration(final String name) {
        // Scoped by the plugin acronym, so the same name can hold different values in other
        // plugins.
        return BasePlugin.getConfiguration(getPluginDescriptor().getAcronym(), name);
    }

    /**
     * Retrieve the name of the consumed command. The name is look up in this plugins's descriptor.
     *
     * @param name the consumed command name (without plugin acronym prefix)
     * @return the consumed command name.
     */
    public static ConsumedCommandName getConsumedCommand(final String name) {
        // Resolved through the descriptor, so the name must be declared there.
        return PluginDescriptionHelper.getConsumedCommand(getPluginDescriptor(), name);
    }

    /**
     * Retrieve the name of the consumed navigation. The name is look up in this plugins's descriptor.
     *
     * @param name the consumed navigation name (without plugin acronym prefix)
     * @return The consumed navigation name
     */
    public static ConsumedNavigationName getConsumedNavigation(final String name) {
        return PluginDescriptionHelper.getConsumedNavigation(getPluginDescriptor(), name);
    }

    /**
     * Retrieve the name of an exposed command.
     *
     * @param name the exposed command name (without plugin acronym prefix)
     * @return The exposed command name
     */
    public static ExposedCommandName getExposedCommand(final String name) {
        return PluginDescriptionHelper.getExposedCommand(getPluginDescriptor(), name);
    }

    /**
     * Retrieve the name of an exposed navigation.
     *
     * @param name the exposed navigation name (without plugin acronym prefix)
     * @return The exposed navigation name
     */
    public static ExposedNavigationName getExposedNavigation(final String name) {
        return PluginDescriptionHelper.getExposedNavigation(getPluginDescriptor(), name);
    }

    /**
     * Returns the plugin descriptor.
     *
     * @return the plugin descriptor
     */
    private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor() {
        // Looks up the descriptor each time by resource id rather than caching it.
        return PluginDescriptionHelper.getDescriptor(DESCRIPTOR_FILE_RES_ID);
    }

    /**
     * Return translation for this plugin's resources only.
     *
     * @param name the name attribute of the string.
     * @return the value of the string
     */
    public static String getTranslation(final String name) {
        return BasePlugin.getTranslation(getPluginDescriptor().getAcronym(), name);
    }

    @Override
    public List<ActionIntent> getCommandIntents() {
        List<ActionIntent> commands = new ArrayList<>();
        // Each exposed name must be declared in the descriptor, or lookup fails when intents are
        // built.
        commands.add(new ActionIntent(getExposedCommand("WsCallCommand"), WsCallCommand.class));
        commands.add(new ActionIntent(getExposedCommand("WsGetCommand"), WsGetCommand.class));
        commands.add(new ActionIntent(getExposedCommand("WsPostCommand"), WsPostCommand.class));
        return commands;
    }

    @Override
    public List<MenuEntry> getMainMenuEntries() {
        // The raw EMPTY_LIST is immutable; callers must not add to it.
        return Collections.EMPTY_LIST;
    }

    @Override
    public List<ActionIntent> getNavigationIntents() {
        // This plugin exposes commands only, no navigation.
        return Collections.EMPTY_LIST;
    }


    @Override
    public void onEvent(final Event event) {
        switch (event.getType()) {
            // Only the start event is logged; all others are ignored.
            case ON_START:
                CdnLog.i(TAG, "WebserviceRemotePlugin started");
                break;
            default:
                break;
        }

    }
}
