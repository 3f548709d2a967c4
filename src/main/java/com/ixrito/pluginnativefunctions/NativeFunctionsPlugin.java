/*
 * Registers native command classes with the plugin framework, using names taken from a raw
 * descriptor resource. The constructor hands that resource to PluginDescriptionHelper. The static
 * getters then look up colors, configuration, translations and command or navigation names through
 * the descriptor that the helper keys by the same resource id. getCommandIntents pairs each
 * exposed command name with its class, getMainMenuEntries adds one menu entry that runs the
 * online-check command, and onEvent only logs the start event.
 */
package com.ixrito.pluginnativefunctions;

import androidx.annotation.Nullable;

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
import com.ixrito.pluginnativefunctions.command.CallCommand;
import com.ixrito.pluginnativefunctions.command.IsOnlineCommand;
import com.ixrito.pluginnativefunctions.command.MailToCommand;
import com.ixrito.pluginnativefunctions.command.NativeCheckAppliSinistreInstalleeCommand;
import com.ixrito.pluginnativefunctions.command.NativeStartAppliSinistreCommand;
import com.ixrito.pluginnativefunctions.command.OpenUrlCommand;
import com.ixrito.pluginnativefunctions.command.PrintCommand;
import com.ixrito.pluginnativefunctions.command.SmsCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeFunctionsPlugin extends BasePlugin {
    private static final String TAG = "NativeFunctionsPlugin";
    /**
     * Raw resource id of the descriptor; it is passed to initInstance and also used as the key in
     * getPluginDescriptor, so the two stay in step.
     */
    private final static int DESCRIPTOR_FILE_RES_ID = R.raw.pnf_descriptor;

    public NativeFunctionsPlugin(PluginContext pluginContext) {
        super(pluginContext);
        // The helper is initialised with the shared sPluginContext field, read after the super
        // call, and with this resource id.
        PluginDescriptionHelper.initInstance(BasePlugin.sPluginContext, DESCRIPTOR_FILE_RES_ID);
    }

    @Nullable
    public static String getColor(String key) {
        // Passes the descriptor's acronym along with the key to BasePlugin; getConfiguration and
        // getTranslation below follow the same pattern.
        return BasePlugin.getColor(getPluginDescriptor().getAcronym(), key);
    }

    @Nullable
    public static String getConfiguration(String key) {
        return BasePlugin.getConfiguration(getPluginDescriptor().getAcronym(), key);
    }

    @Nullable
    public static ConsumedCommandName getConsumedCommand(String consumedCommandName) {
        // Command and navigation name lookups delegate to PluginDescriptionHelper with this
        // plugin's descriptor and the given identifier.
        return PluginDescriptionHelper.getConsumedCommand(getPluginDescriptor(), consumedCommandName);
    }

    @Nullable
    public static ConsumedNavigationName getConsumedNavigation(String consumedNavigationIdentifier) {
        return PluginDescriptionHelper.getConsumedNavigation(getPluginDescriptor(), consumedNavigationIdentifier);
    }

    @Nullable
    public static ExposedCommandName getExposedCommand(String exposedCommandId) {
        return PluginDescriptionHelper.getExposedCommand(getPluginDescriptor(), exposedCommandId);
    }

    @Nullable
    public static ExposedNavigationName getExposedNavigation(String exposedNavigationId) {
        return PluginDescriptionHelper.getExposedNavigation(getPluginDescriptor(), exposedNavigationId);
    }

    @Nullable
    private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor() {
        // Fetches the descriptor by resource id on each call instead of caching it in a field.
        return PluginDescriptionHelper.getDescriptor(DESCRIPTOR_FILE_RES_ID);
    }

    @Nullable
    public static String getTranslation(String key) {
        return BasePlugin.getTranslation(getPluginDescriptor().getAcronym(), key);
    }

    @Override
    public List<ActionIntent> getCommandIntents() {
        // Each intent ties an exposed command name, looked up by its identifier string, to the
        // class that handles it; eight commands are listed.
        final List<ActionIntent> intents = new ArrayList<>();
        intents.add(new ActionIntent(getExposedCommand("NativeIsOnlineCommand"), com.ixrito.pluginnativefunctions.command.IsOnlineCommand.class));
        intents.add(new ActionIntent(getExposedCommand("NativeCallCommand"), com.ixrito.pluginnativefunctions.command.CallCommand.class));
        intents.add(new ActionIntent(getExposedCommand("NativeSmsCommand"), com.ixrito.pluginnativefunctions.command.SmsCommand.class));
        intents.add(new ActionIntent(getExposedCommand("NativeMailToCommand"), com.ixrito.pluginnativefunctions.command.MailToCommand.class));
        intents.add(new ActionIntent(getExposedCommand("NativePrintCommand"), com.ixrito.pluginnativefunctions.command.PrintCommand.class));
        intents.add(new ActionIntent(getExposedCommand("NativeOpenUrlCommand"), com.ixrito.pluginnativefunctions.command.OpenUrlCommand.class));
        intents.add(new ActionIntent(getExposedCommand("NativeCheckAppliSinistreInstalleeCommand"), NativeCheckAppliSinistreInstalleeCommand.class));
        intents.add(new ActionIntent(getExposedCommand("NativeStartAppliSinistreCommand"), NativeStartAppliSinistreCommand.class));
        return intents;
    }

    @Override
    public List<MenuEntry> getMainMenuEntries() {
        final List<MenuEntry> menuEntries = new ArrayList<>();
        // The entry's identifier and label share one string resource name, and its action is a
        // CommandRequest for the exposed NativeIsOnlineCommand.
        menuEntries.add(new MenuEntry("pluginnativefunctions_menu_entry_label",
                BasePlugin.sPluginContext.getApplication().getString(R.string.pluginnativefunctions_menu_entry_label),
                new CommandRequest(getExposedCommand("NativeIsOnlineCommand"))));
        return menuEntries;
    }

    @Override
    public List<ActionIntent> getNavigationIntents() {
        // No navigation targets are exposed, so an empty, immutable list is returned.
        return Collections.emptyList();
    }

    @Override
    public void onEvent(final Event event) {
        // Only ON_START is handled, by logging; every other event type falls through the switch
        // with no effect.
        switch (event.getType()) {
            case ON_START:
                CdnLog.i(TAG, "NativeFunctionsPlugin started");
                break;
        }
    }
}
