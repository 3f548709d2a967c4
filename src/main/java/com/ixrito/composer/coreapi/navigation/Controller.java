/*
 * Header title, subtitle, contextual menu and a parameter check that every navigable screen
 * supplies.
 */
package com.ixrito.composer.coreapi.navigation;

import com.ixrito.composer.coreapi.models.MenuEntry;

import java.util.List;

public interface Controller {
    boolean checkParameters();

    List<MenuEntry> getContextualMenu();

    String getHeaderSubtitle();

    String getHeaderTitle();
}
