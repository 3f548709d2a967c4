package com.ixrito.plugincdnadsprovider;

import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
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
import com.ixrito.plugincdnadsprovider.command.AdsProviderCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;

/**
 * Plugin entry point: loads its descriptor once and exposes static lookups for commands,
 * navigations, colors, translations and configuration keyed by the descriptor's acronym.
 */
public class CdnAdsProviderPlugin extends BasePlugin {

    private static final String TAG = "CdnAdsProviderPlugin";

    /**
     * Every static lookup reads the descriptor registered under this id, so it must match the id
     * passed to initInstance.
     */
    private static final int DESCRIPTOR_FILE_RES_ID = R.raw.pca_descriptor;


    public CdnAdsProviderPlugin(PluginContext context) {
        super(context);
        // Must run before any static getter; they all resolve the descriptor through this same
        // resource id.
        PluginDescriptionHelper.initInstance(sPluginContext, DESCRIPTOR_FILE_RES_ID);
    }

    /**
     * Loads a color from the plugin descriptors.
     *
     * @param key Key of the desired color in the descriptors.
     * @return The color value.
     */
    public static String getColor(String key) {
        // Colors are namespaced by the plugin acronym, so the key only needs to be unique within
        // this plugin.
        PluginDescriptionHelper.PluginDescriptor pluginDescriptor = getPluginDescriptor();
        return getColor(pluginDescriptor.getAcronym(), key);
    }

    /**
     * Use it to get a configuration value.
     *
     * @param key The key to retrieve from the configuration
     * @return The found configuration value.
     */
    public static String getConfiguration(String key) {
        // Configuration is namespaced by the plugin acronym, as with colors and translations.
        PluginDescriptionHelper.PluginDescriptor pluginDescriptor = getPluginDescriptor();
        return getConfiguration(pluginDescriptor.getAcronym(), key);
    }

    /**
     * Get a description of the command you want to run in other plugin.<br/>
     * Just pass the "uniqueId" tag value of your consumed command.
     *
     * @param uniqueId Unique id tag value of your consumed command in the descriptors.
     * @return The description of the consumed command.
     */
    public static ConsumedCommandName getConsumedCommand(String uniqueId) {
        PluginDescriptionHelper.PluginDescriptor pluginDescription = getPluginDescriptor();
        return PluginDescriptionHelper.getConsumedCommand(pluginDescription, uniqueId);
    }

    /**
     * Get a description of the navigation you want to start in other plugin.<br/>
     * Just pass the "uniqueId" tag value of your consumed navigation.
     *
     * @param uniqueId Unique id tag value of your consumed navigation in the descriptors.
     * @return The description of the consumed navigation.
     */
    public static ConsumedNavigationName getConsumedNavigation(String uniqueId) {
        PluginDescriptionHelper.PluginDescriptor pluginDescription = getPluginDescriptor();
        return PluginDescriptionHelper.getConsumedNavigation(pluginDescription, uniqueId);
    }

    /**
     * Asks the profile plugin for one preference; the "uniqueId" must exist in the descriptor's
     * consumed commands.
     */
    private static Observable<ActionResult> getCurrentProfilePref(String key) {
        CommandRequest request = new CommandRequest(getConsumedCommand("CurrentProfileGetUserPreferencesCommand"));
        // The same key is used below to read the value back out of the result data.
        request.getParameters().putString("key", key);
        return getPluginContext().runCommand(request);
    }

    /**
     * Get a description of the command you provide to other plugins.<br/>
     * Just pass the "uniqueId" tag value of your provided command.
     *
     * @param uniqueId Unique id tag value of your provided command in the descriptors.
     * @return The description of the provided command.
     */
    public static ExposedCommandName getExposedCommand(String uniqueId) {
        PluginDescriptionHelper.PluginDescriptor pluginDescription = getPluginDescriptor();
        return PluginDescriptionHelper.getExposedCommand(pluginDescription, uniqueId);
    }

    /**
     * Get a description of the navigation you provide to other plugins.<br/>
     * Just pass the "uniqueId" tag value of your provided navigation.
     *
     * @param uniqueId Unique id tag value of your provided navigation in the descriptors.
     * @return The description of the provided navigation.
     */
    public static ExposedNavigationName getExposedNavigation(String uniqueId) {
        PluginDescriptionHelper.PluginDescriptor pluginDescription = getPluginDescriptor();
        return PluginDescriptionHelper.getExposedNavigation(pluginDescription, uniqueId);
    }

    private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor() {
        return PluginDescriptionHelper.getDescriptor(DESCRIPTOR_FILE_RES_ID);
    }

    /**
     * Blocks the calling thread until the profile command emits, so it must not be called on the
     * main thread. Returns null when the command does not succeed or the key is absent.
     */
    public static String getPreference(String key) {
        String value = null;
        Observable<ActionResult> observable = getCurrentProfilePref(key);
        // Takes only the first emitted result; later emissions are ignored.
        ActionResult actionResult = observable.toBlocking().first();
        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
            value = actionResult.getData().getString(key);
        }
        return value;
    }

    /**
     * Loads a translated string from the plugin descriptors.
     *
     * @param key Key of the desired translation in the descriptors.
     * @return The translation value.
     */
    public static String getTranslation(String key) {
        PluginDescriptionHelper.PluginDescriptor pluginDescriptor = getPluginDescriptor();
        return getTranslation(pluginDescriptor.getAcronym(), key);
    }

    /**
     * Returns the list of command intents exposed by this plugin.
     *
     * @return List of intent.
     */
    @Override
    public List<ActionIntent> getCommandIntents() {
        List<ActionIntent> intents = new ArrayList<>();
        // The "AdsProviderCommand" id in the descriptor is bound to AdsProviderCommand, which the
        // host instantiates when another plugin runs it.
        intents.add(new ActionIntent(getExposedCommand("AdsProviderCommand"), AdsProviderCommand.class));
        return intents;
    }

    /**
     * Returns the list of main menu entries.
     *
     * @return Return an empty list
     */
    @Override
    public List<MenuEntry> getMainMenuEntries() {
        return Collections.emptyList();
    }

    /**
     * Returns the list of navigation intents.
     *
     * @return Return an empty list
     */
    @Override
    public List<ActionIntent> getNavigationIntents() {
        return Collections.emptyList();
    }

    /**
     * This method is called whenever an event is notified to the plugin.<br/>
     *
     * @param event Event object
     */
    @Override
    public void onEvent(Event event) {
        // Only ON_START is handled, and only for logging; every other event type is ignored.
        switch (event.getType()) {
            case ON_START:
                CdnLog.i(TAG, "CdnAdsProviderPlugin started");
                break;
            default:
                // Nothing to do here
        }
    }
}
