package com.ixrito.pluginauthenticationkeyboard;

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
import com.ixrito.pluginauthenticationkeyboard.command.AuthenticationLevelTwoCommand;
import com.ixrito.pluginauthenticationkeyboard.command.ChangePasswordCommand;
import com.ixrito.pluginauthenticationkeyboard.command.GenerateCryptoWSCommand;
import com.ixrito.pluginauthenticationkeyboard.command.GenerateKeyboardCommand;
import com.ixrito.pluginauthenticationkeyboard.command.GenerateUIWSCommand;
import com.ixrito.pluginauthenticationkeyboard.navigation.AuthenticationChangePasswordController;
import com.ixrito.pluginauthenticationkeyboard.navigation.AuthenticationKeyboardController;
import com.ixrito.pluginauthenticationkeyboard.navigation.KeyBoardValidationController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AuthenticationKeyboardPlugin manages Authentication step keyboard plugin.
 */
public class AuthenticationKeyboardPlugin extends BasePlugin {

    /**
     * Same resource id is used to register and to look up the descriptor, so all static getters
     * read the descriptor of this plugin.
     */
    private static final int DESCRIPTOR_FILE_RES_ID = R.raw.pak_descriptor;

    private static final String TAG = "AuthentKeyboardPlugin";

    /**
     * Constructor
     *
     */
    public AuthenticationKeyboardPlugin(PluginContext pluginContext) {
        super(pluginContext);
        // Must run before any static getter; they read the descriptor registered here.
        PluginDescriptionHelper.initInstance(sPluginContext, DESCRIPTOR_FILE_RES_ID);
    }

    /**
     * Return the color associated to the given key.
     *
     * @param key the key associated with the color to be returned.
     * @return null if key has no valid color value assigned in plugin descriptor or if no plugin descriptor has been found, otherwise the seeked color.
     */
    public static String getColor(String key) {
        // Dereferences the descriptor directly, so this throws, rather than returning null, if no
        // descriptor was registered.
        return getColor(getPluginDescriptor().getAcronym(), key);
    }

    /**
     * Return the configuration associated to the given key.
     *
     * @param key the key associated with the configuration to be returned.
     * @return null if key has no valid configuration value assigned in plugin descriptor or if no plugin descriptor has been found, otherwise the seeked configuration.
     */
    public static String getConfiguration(String key) {
        // As in getColor, a missing descriptor gives a NullPointerException here, not null.
        return getConfiguration(getPluginDescriptor().getAcronym(), key);
    }

    /**
     * Return the consumed command meta data associated to the given key.
     *
     * @param key the key associated with the consumed command meta data to be returned.
     * @return null if descriptor file has not been initialized for the calling plugin or if obtained descriptor file's "commands.consumed" section does not match the expected format (see method "getDescriptor"), or if key has no valid consumed command meta data assigned in plugin descriptor, otherwise the seeked consumed command meta data.
     */
    public static ConsumedCommandName getConsumedCommand(String key) {
        return PluginDescriptionHelper.getConsumedCommand(getPluginDescriptor(), key);
    }

    /**
     * Return the consumed navigation meta data associated to the given key.
     *
     * @param key the key associated with the consumed navigation meta data to be returned.
     * @return null if descriptor file has not been initialized for the calling plugin, if obtained descriptor file's "navigations.consumed" section does not match the expected format (see method "getDescriptor") or if key has no valid consumed navigation meta data assigned in plugin descriptor, otherwise the seeked consumed navigation meta data.
     */
    public static ConsumedNavigationName getConsumedNavigation(String key) {
        return PluginDescriptionHelper.getConsumedNavigation(getPluginDescriptor(), key);
    }

    /**
     * Return the exposed command meta data associated to the given key.
     *
     * @param key the key associated with the exposed command meta data to be returned.
     * @return null if descriptor file has not been initialized for the calling plugin, if obtained descriptor file's "commands.exposed" section does not match the expected format (see method "getDescriptor") or if key has no valid exposed command meta data assigned in plugin descriptor, otherwise the seeked exposed command meta data.
     */
    public static ExposedCommandName getExposedCommand(String key) {
        return PluginDescriptionHelper.getExposedCommand(getPluginDescriptor(), key);
    }

    /**
     * Return the exposed navigation meta data associated to the given key.
     *
     * @param key the key associated with the exposed navigation meta data to be returned.
     * @return null if descriptor file has not been initialized for the calling plugin, if obtained descriptor file's "navigations.exposed" section does not match the expected format (see method "getDescriptor") or if key has no valid exposed navigation meta data assigned in plugin descriptor, otherwise the seeked exposed navigation meta data.
     */
    public static ExposedNavigationName getExposedNavigation(String key) {
        return PluginDescriptionHelper.getExposedNavigation(getPluginDescriptor(), key);
    }

    /**
     * @return descriptor file associated with calling plugin
     */
    private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor() {

        return PluginDescriptionHelper.getDescriptor(DESCRIPTOR_FILE_RES_ID);
    }

    /**
     * Return the translation associated to the given key.
     *
     * @param key the key associated with the translation to be returned.
     * @return null if key has no valid translation value assigned in plugin descriptor or if no plugin descriptor has been found, otherwise the seeked translation.
     */
    public static String getTranslation(String key) {
        // As in getColor, a missing descriptor gives a NullPointerException here, not null.
        return getTranslation(getPluginDescriptor().getAcronym(), key);
    }

    /**
     * Declare and link the plugin commands.
     *
     * @return an array containing the plugin commands.
     */
    @Override
    public List<ActionIntent> getCommandIntents() {
        // Each key must match an entry in the "commands.exposed" section; an unmatched key gives a
        // null name in its ActionIntent.
        List<ActionIntent> actions = new ArrayList<>();
        actions.add(new ActionIntent(getExposedCommand("AuthenticationLevelTwoCommand"), AuthenticationLevelTwoCommand.class));
        actions.add(new ActionIntent(getExposedCommand("GenerateCryptoWSCommand"), GenerateCryptoWSCommand.class));
        actions.add(new ActionIntent(getExposedCommand("GenerateUIWSCommand"), GenerateUIWSCommand.class));
        actions.add(new ActionIntent(getExposedCommand("GenerateKeyboardCommand"), GenerateKeyboardCommand.class));
        actions.add(new ActionIntent(getExposedCommand("ChangePasswordCommand"), ChangePasswordCommand.class));
        return actions;
    }

    /**
     * Set the menu entries to appear in the app main menu.
     *
     * @return an array containing the entries to be added to the main menu.
     */
    @Override
    public List<MenuEntry> getMainMenuEntries() {
        // This plugin adds nothing to the main menu.
        return Collections.emptyList();
    }

    /**
     * Declare and link the plugin navigation entries.
     *
     * @return an array containing the plugin navigation entries.
     */
    @Override
    public List<ActionIntent> getNavigationIntents() {
        // Keys must match "navigations.exposed" entries of the descriptor; an unmatched key yields
        // a null name.
        List<ActionIntent> actions = new ArrayList<>();
        actions.add(new ActionIntent(getExposedNavigation("AuthenticationKeyboardController"), AuthenticationKeyboardController.class));
        actions.add(new ActionIntent(getExposedNavigation("AuthenticationChangePasswordController"), AuthenticationChangePasswordController.class));
        actions.add(new ActionIntent(getExposedNavigation("KeyBoardValidationController"), KeyBoardValidationController.class));

        return actions;
    }

    @Override
    public void onEvent(Event event) {
        // Only ON_START is logged; all other events are ignored.
        switch (event.getType()) {
            case ON_START:
                CdnLog.i(TAG, "AuthentKeyboardPlugin started");
                break;
            default:
                break;
        }
    }
}
