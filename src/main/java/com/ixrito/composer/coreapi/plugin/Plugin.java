package com.ixrito.composer.coreapi.plugin;

import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.models.MenuEntry;

import java.util.List;

/**
 * Java Interface for Plugin Contract
 */
public interface Plugin {
    /**
     * Accessor to the command intents for this Plugin
     *
     * @return List of ActionIntent
     */
    List<ActionIntent> getCommandIntents();

    /**
     * Accessor to the menu items for this Plugin
     *
     * @return List of MenuEntry
     */
    List<MenuEntry> getMainMenuEntries();

    /**
     * Accessor to the navigation intents for this Plugin
     *
     * @return List of ActionIntent
     */
    List<ActionIntent> getNavigationIntents();
}
