/*
 * Registers the web service commands with the plugin framework and resolves command names and
 * configuration through the descriptor read from the raw resource pwc_descriptor. The constructor
 * initialises PluginDescriptionHelper for that resource. Every static getter looks the descriptor
 * up again by the same id, so those getters depend on that setup having run. getCommandIntents
 * pairs each exposed command name with the class that runs it. The plugin adds no screens or menu
 * entries, and it only logs ON_START.
 */
package com.ixrito.pluginwebservicescdn;

import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.plugin.ExposedCommandName;
import com.ixrito.composer.coreapi.plugin.PluginDescriptionHelper;
import com.ixrito.pluginwebservicescdn.command.WsCDNAdvisorCommand;
import com.ixrito.pluginwebservicescdn.command.WsCDNBalanceCommand;
import com.ixrito.pluginwebservicescdn.command.WsCDNContractsCommand;
import com.ixrito.pluginwebservicescdn.command.WsCDNCoordinatesCommand;
import com.ixrito.pluginwebservicescdn.command.WsCDNDeviceEnrollment;
import com.ixrito.pluginwebservicescdn.command.WsCDNEligibleDashboardCommand;
import com.ixrito.pluginwebservicescdn.command.WsCDNLogout;
import com.ixrito.pluginwebservicescdn.command.WsCDNNumberOfTransfersCommand;
import com.ixrito.pluginwebservicescdn.command.WsCDNProfileCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plugin exposing the commands of the bank's web services (profile, contracts, adviser, balance,
 * transfers, dashboard, coordinates, logout, device enrollment), all relative to wsBaseUrl.
 */
public class WebservicesCdnPlugin extends BasePlugin {
    private static final String TAG = "WebservicesCdnPlugin";
    /**
     * A single id keys both the initialisation and every later lookup, so the two always name the
     * same descriptor.
     */
    private static final int DESCRIPTOR_FILE_RES_ID = R.raw.pwc_descriptor;

    public WebservicesCdnPlugin(PluginContext pluginContext) {
        super(pluginContext);
        // Done in the constructor so the descriptor is loaded before getCommandIntents or any
        // static getter reads it.
        PluginDescriptionHelper.initInstance(sPluginContext, DESCRIPTOR_FILE_RES_ID);
    }

    @Override
    public void onEvent(Event event) {
        // Only ON_START is handled; all other events fall through to the empty default.
        switch (event.getType()) {
            case ON_START:
                CdnLog.i(TAG, "WebservicesCdnPlugin started");
                break;
            default:
                break;
        }
    }

    @Override
    public List<ActionIntent> getCommandIntents() {
        // Nine commands, each name looked up in the descriptor's exposed commands and paired with
        // the class the framework runs for it.
        List<ActionIntent> list = new ArrayList<>();
        list.add(new ActionIntent(getExposedCommand("WsCDNProfileCommand"), WsCDNProfileCommand.class));
        list.add(new ActionIntent(getExposedCommand("WsCDNContractsCommand"), WsCDNContractsCommand.class));
        list.add(new ActionIntent(getExposedCommand("WsCDNAdvisorCommand"), WsCDNAdvisorCommand.class));
        list.add(new ActionIntent(getExposedCommand("WsCDNBalanceCommand"), WsCDNBalanceCommand.class));
        list.add(new ActionIntent(getExposedCommand("WsCDNNumberOfTransfersCommand"), WsCDNNumberOfTransfersCommand.class));
        list.add(new ActionIntent(getExposedCommand("WsCDNEligibleDashboardCommand"), WsCDNEligibleDashboardCommand.class));
        list.add(new ActionIntent(getExposedCommand("WsCDNCoordinatesCommand"), WsCDNCoordinatesCommand.class));
        list.add(new ActionIntent(getExposedCommand("WsCDNLogout"), WsCDNLogout.class));
        list.add(new ActionIntent(getExposedCommand("WsCDNDeviceEnrollment"), WsCDNDeviceEnrollment.class));
        return list;
    }

    @Override
    public List<ActionIntent> getNavigationIntents() {
        // The plugin has no screens.
        return Collections.emptyList();
    }

    @Override
    public List<MenuEntry> getMainMenuEntries() {
        // The plugin adds nothing to the main menu.
        return Collections.emptyList();
    }

    /**
     * Looked up again on each call; nothing is cached in this class.
     */
    private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor() {
        return PluginDescriptionHelper.getDescriptor(DESCRIPTOR_FILE_RES_ID);
    }

    public static ExposedCommandName getExposedCommand(String commandName) {
        // For command names this plugin offers to others.
        return PluginDescriptionHelper.getExposedCommand(getPluginDescriptor(), commandName);
    }

    public static ConsumedCommandName getConsumedCommand(String commandName) {
        // For command names this plugin calls on other plugins.
        return PluginDescriptionHelper.getConsumedCommand(getPluginDescriptor(), commandName);
    }

    public static String getConfiguration(String key) {
        // Configuration keys are scoped by the descriptor's acronym.
        return BasePlugin.getConfiguration(getPluginDescriptor().getAcronym(), key);
    }
}
