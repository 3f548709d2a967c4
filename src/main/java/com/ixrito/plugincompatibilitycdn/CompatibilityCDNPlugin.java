/*
 * Registers a plugin that exposes twelve commands to the host and contributes no menu entries or
 * navigation intents. The constructor loads the plugin descriptor from a raw resource. The static
 * helpers then look that descriptor up by the same resource id. They use its acronym to scope
 * colour, configuration and translation lookups, and its name tables to resolve command and
 * navigation names. getCommandIntents pairs each exposed command name from the descriptor with the
 * class that handles it, and ON_START is the only event that has an effect.
 */
package com.ixrito.plugincompatibilitycdn;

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
import com.ixrito.plugincompatibilitycdn.command.AuthKOCommand;
import com.ixrito.plugincompatibilitycdn.command.AuthOKCommand;
import com.ixrito.plugincompatibilitycdn.command.CdnRedirectionsCommand;
import com.ixrito.plugincompatibilitycdn.command.MailCommand;
import com.ixrito.plugincompatibilitycdn.command.TeldatecActionCommand;
import com.ixrito.plugincompatibilitycdn.command.OpenBrowserCommand;
import com.ixrito.plugincompatibilitycdn.command.OpenPdfCommand;
import com.ixrito.plugincompatibilitycdn.command.PerteConnexionCommand;
import com.ixrito.plugincompatibilitycdn.command.PrintThisCommand;
import com.ixrito.plugincompatibilitycdn.command.WsCepCommand;
import com.ixrito.plugincompatibilitycdn.command.WsNotifCommand;
import com.ixrito.plugincompatibilitycdn.command.WsProfilCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompatibilityCDNPlugin extends BasePlugin {

    private static final String TAG = "CompatibilityCDNPlugin";

    /**
     * Raw resource holding the descriptor; the constructor registers it under this id, and
     * getPluginDescriptor looks it up with the same id.
     */
    private static final int DESCRIPTOR_FILE_RES_ID = R.raw.pcc_descriptor;

    public CompatibilityCDNPlugin(PluginContext pluginContext) {
        super(pluginContext);
        // Registers the descriptor under the resource id that every static accessor below passes
        // to getDescriptor.
        PluginDescriptionHelper.initInstance(sPluginContext, DESCRIPTOR_FILE_RES_ID);
    }

    @Override
    public List<MenuEntry> getMainMenuEntries() {
        // This plugin adds no menu entries, so an immutable empty list is returned.
        return Collections.emptyList();
    }

    @Override
    public List<ActionIntent> getCommandIntents() {
        // Each entry maps an exposed command name, resolved through the descriptor, to the command
        // class run for it; the lookup key here is the handler's simple class name.
        final List<ActionIntent> actionIntents = new ArrayList<>();

        actionIntents.add(new ActionIntent(
                CompatibilityCDNPlugin.getExposedCommand("WsProfilCommand"), WsProfilCommand.class));

        actionIntents.add(new ActionIntent(
                CompatibilityCDNPlugin.getExposedCommand("WsNotifCommand"), WsNotifCommand.class));

        actionIntents.add(new ActionIntent(
                CompatibilityCDNPlugin.getExposedCommand("WsCepCommand"), WsCepCommand.class));

        actionIntents.add(new ActionIntent(
                CompatibilityCDNPlugin.getExposedCommand("AuthOKCommand"), AuthOKCommand.class));

        actionIntents.add(new ActionIntent(
                CompatibilityCDNPlugin.getExposedCommand("AuthKOCommand"), AuthKOCommand.class));

        actionIntents.add(new ActionIntent(
                CompatibilityCDNPlugin.getExposedCommand("MailCommand"), MailCommand.class));

        actionIntents.add(new ActionIntent(
                CompatibilityCDNPlugin.getExposedCommand("PerteConnexionCommand"), PerteConnexionCommand.class));

        actionIntents.add(new ActionIntent(
                CompatibilityCDNPlugin.getExposedCommand("PrintThisCommand"), PrintThisCommand.class));

        actionIntents.add(new ActionIntent(
                CompatibilityCDNPlugin.getExposedCommand("CdnRedirectionsCommand"), CdnRedirectionsCommand.class));

        actionIntents.add(new ActionIntent(
                CompatibilityCDNPlugin.getExposedCommand("TeldatecActionCommand"), TeldatecActionCommand.class));

        actionIntents.add(new ActionIntent(
                CompatibilityCDNPlugin.getExposedCommand("OpenPdfCommand"), OpenPdfCommand.class));

        actionIntents.add(new ActionIntent(
                CompatibilityCDNPlugin.getExposedCommand("OpenBrowserCommand"), OpenBrowserCommand.class));

        // A new list is built on each call; it holds twelve intents in the order they were added.
        return actionIntents;
    }

    @Override
    public List<ActionIntent> getNavigationIntents() {
        // No navigation targets are provided, so an immutable empty list is returned.
        return Collections.emptyList();
    }

    @Override
    public void onEvent(Event event) {
        // Only ON_START has an effect, a log line; every other event type is ignored.
        switch (event.getType()) {

            case ON_START:
                CdnLog.i(TAG, "CompatibilityCDNPlugin started");
                break;

            default:
                break;
        }
    }

    /**
     * The path is resolved inside this plugin's section, which is selected by the descriptor's
     * acronym.
     */
    public static String getColor(String path) {
        return BasePlugin.getColor(getPluginDescriptor().getAcronym(), path);
    }

    /**
     * Reads a configuration value scoped by this plugin's acronym, in the same way as getColor.
     */
    public static String getConfiguration(String path) {
        return BasePlugin.getConfiguration(getPluginDescriptor().getAcronym(), path);
    }

    /**
     * Turns a command name declared in the descriptor into the typed name used to build a
     * CommandRequest, as the command classes do.
     */
    public static ConsumedCommandName getConsumedCommand(String commandName) {
        return PluginDescriptionHelper.getConsumedCommand(getPluginDescriptor(), commandName);
    }

    public static ConsumedNavigationName getConsumedNavigation(String navigationName) {
        return PluginDescriptionHelper.getConsumedNavigation(getPluginDescriptor(), navigationName);
    }

    /**
     * Resolves the names used by getCommandIntents when registering each handler.
     */
    public static ExposedCommandName getExposedCommand(String commandName) {
        return PluginDescriptionHelper.getExposedCommand(getPluginDescriptor(), commandName);
    }

    public static ExposedNavigationName getExposedNavigation(String navigationName) {
        return PluginDescriptionHelper.getExposedNavigation(getPluginDescriptor(), navigationName);
    }

    /**
     * Looks the descriptor up again on each call instead of caching it in a field.
     */
    private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor() {
        return PluginDescriptionHelper.getDescriptor(DESCRIPTOR_FILE_RES_ID);
    }

    /**
     * Translation lookup scoped by the plugin acronym, like getColor and getConfiguration.
     */
    public static String getTranslation(String path) {
        return BasePlugin.getTranslation(getPluginDescriptor().getAcronym(), path);
    }
}
