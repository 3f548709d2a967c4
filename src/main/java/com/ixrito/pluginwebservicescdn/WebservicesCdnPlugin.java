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
 * Plugin exposing the bank's webservice commands (profile, advisor, balance, contracts,
 * transfers, enrollment, logout), each one a call through the remote webservice plugin.
 */
public class WebservicesCdnPlugin extends BasePlugin {
    private static final String TAG = "WebservicesCdnPlugin";
    private static final int DESCRIPTOR_FILE_RES_ID = R.raw.pwc_descriptor;

    public WebservicesCdnPlugin(final PluginContext pluginContext) {
        super(pluginContext);
        PluginDescriptionHelper.initInstance(BasePlugin.sPluginContext, DESCRIPTOR_FILE_RES_ID);
    }

    public static String getConfiguration(final String name) {
        return BasePlugin.getConfiguration(getPluginDescriptor().getAcronym(), name);
    }

    public static ConsumedCommandName getConsumedCommand(final String name) {
        return PluginDescriptionHelper.getConsumedCommand(getPluginDescriptor(), name);
    }

    public static ExposedCommandName getExposedCommand(final String name) {
        return PluginDescriptionHelper.getExposedCommand(getPluginDescriptor(), name);
    }

    private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor() {
        return PluginDescriptionHelper.getDescriptor(DESCRIPTOR_FILE_RES_ID);
    }

    @Override
    public List<ActionIntent> getCommandIntents() {
        List<ActionIntent> commands = new ArrayList<>();
        commands.add(new ActionIntent(getExposedCommand("WsCDNAdvisorCommand"), WsCDNAdvisorCommand.class));
        commands.add(new ActionIntent(getExposedCommand("WsCDNBalanceCommand"), WsCDNBalanceCommand.class));
        commands.add(new ActionIntent(getExposedCommand("WsCDNContractsCommand"), WsCDNContractsCommand.class));
        commands.add(new ActionIntent(getExposedCommand("WsCDNCoordinatesCommand"), WsCDNCoordinatesCommand.class));
        commands.add(new ActionIntent(getExposedCommand("WsCDNDeviceEnrollment"), WsCDNDeviceEnrollment.class));
        commands.add(new ActionIntent(getExposedCommand("WsCDNEligibleDashboardCommand"), WsCDNEligibleDashboardCommand.class));
        commands.add(new ActionIntent(getExposedCommand("WsCDNLogout"), WsCDNLogout.class));
        commands.add(new ActionIntent(getExposedCommand("WsCDNNumberOfTransfersCommand"), WsCDNNumberOfTransfersCommand.class));
        commands.add(new ActionIntent(getExposedCommand("WsCDNProfileCommand"), WsCDNProfileCommand.class));
        return commands;
    }

    @Override
    public List<MenuEntry> getMainMenuEntries() {
        return Collections.emptyList();
    }

    @Override
    public List<ActionIntent> getNavigationIntents() {
        return Collections.emptyList();
    }

    @Override
    public void onEvent(final Event event) {
        switch (event.getType()) {
            case ON_START:
                CdnLog.i(TAG, "WebservicesCdnPlugin started");
                break;
            default:
                break;
        }
    }
}
