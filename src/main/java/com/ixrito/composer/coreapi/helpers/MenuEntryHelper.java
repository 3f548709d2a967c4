/*
 * Builds, searches, selects, prunes and serializes trees of MenuEntry objects whose children are
 * SubMenuEntry items. Searching and pruning recurse to any depth, while selection and unselection
 * only look at top entries and their direct submenus. Gson conversion in both directions registers
 * ActionRequestAdapter for ActionRequest fields, so text written by menuEntryListToString is read
 * back with the same adapter. Several methods change the given entries in place rather than
 * copying them.
 */
package com.ixrito.composer.coreapi.helpers;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrito.composer.coreapi.ActionRequest;
import com.ixrito.composer.coreapi.adapters.ActionRequestAdapter;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.models.SubMenuEntry;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Helper for MenuEntry.
 */
public class MenuEntryHelper {

  private MenuEntryHelper() {

  }

  /**
   * Builds the V-P@ss menu with two submenus: an operations page opened as a level and a settings
   * page opened as an inner page, both titled through the headerTitle parameter.
   */
  public static MenuEntry createEnroledVpassMenuEntry() {
    final ActionRequest oobActionRequest = new NavigationRequest(
        ExposedNavigationName.getUnsafeExposedNavigationName("oob/transactionsList")).asLevel();
    oobActionRequest.getParameters().putString("headerTitle", "V-P@ss");

    final MenuEntry subMenuOobEntry = new SubMenuEntry("cdnOobOperations", "Opérations",
        oobActionRequest);
    subMenuOobEntry.setStrIcon("menu_icon_oob_operations");
    subMenuOobEntry.setTaggingKey("");

    final ActionRequest oobSettingsActionRequest = new NavigationRequest(
        ExposedNavigationName.getUnsafeExposedNavigationName("oob/disable")).asInnerPage();
    oobSettingsActionRequest.getParameters()
        .putString("headerTitle", "V-P@ss");
    final SubMenuEntry submenuSPEntry = new SubMenuEntry("cdnOobSettings", "Réglages",
        oobSettingsActionRequest);
    submenuSPEntry.setStrIcon("menu_icon_oob_settings");
    submenuSPEntry.setTaggingKey("");

    final List<SubMenuEntry> subMenuEntriesOob = new ArrayList<>();

    // The first submenu was assigned to a MenuEntry variable above, so it is cast back to fit the
    // submenu list.
    subMenuEntriesOob.add((SubMenuEntry) subMenuOobEntry);
    subMenuEntriesOob.add(submenuSPEntry);

    // The top entry has no action of its own; tabs is 1, so updateSubmenuEntries would also link
    // these submenus.
    final MenuEntry menuEntry = createMenuEntry("cdnVpass", "V-P@ss", null);
    menuEntry.setTabs(1);
    menuEntry.setSubMenuEntries(subMenuEntriesOob);
    menuEntry.setTaggingKey("VPASS_MENU");
    // The requests are built before the menu they belong to, so their back-links are set last.
    oobActionRequest.setMainMenuEntry(menuEntry);
    oobSettingsActionRequest.setMainMenuEntry(menuEntry);
    return menuEntry;
  }

  public static MenuEntry createMenuEntry(final String identifier, final String label,
      final ActionRequest actionRequest) {
    return new MenuEntry(identifier, label, actionRequest);
  }

  /**
   * Unenrolled entries share one shape: tabs 0, an empty immutable submenu list that rejects
   * additions, and a blank tagging key.
   */
  public static MenuEntry createUnenrolEpargnedMenuEntry() {
    final MenuEntry unEnrolEntry = createMenuEntry("cdnSavings", "Epargne", null);
    unEnrolEntry.setTabs(0);
    unEnrolEntry.setSubMenuEntries(Collections.<SubMenuEntry>emptyList());
    unEnrolEntry.setTaggingKey("");
    return unEnrolEntry;
  }

  public static MenuEntry createUnenrolMenuEntry(final String identifier) {
    // The identifier doubles as the label.
    final MenuEntry unEnrolEntry = createMenuEntry(identifier, identifier, null);
    unEnrolEntry.setTabs(0);
    unEnrolEntry.setSubMenuEntries(Collections.<SubMenuEntry>emptyList());
    unEnrolEntry.setTaggingKey("");
    return unEnrolEntry;
  }

  public static MenuEntry createUnenroledMenuEntry() {
    final MenuEntry unEnroledMainMenu = createMenuEntry("cdnNewDashboard", "", null);
    unEnroledMainMenu.setTabs(0);
    unEnroledMainMenu.setSubMenuEntries(Collections.<SubMenuEntry>emptyList());
    unEnroledMainMenu.setTaggingKey("");
    return unEnroledMainMenu;
  }

  public static MenuEntry createUnenroledVpassMenuEntry() {
    final MenuEntry menuEntry = createMenuEntry("cdnVpass", "V-P@ss", null);
    menuEntry.setTabs(0);
    menuEntry.setSubMenuEntries(Collections.<SubMenuEntry>emptyList());
    menuEntry.setTaggingKey("VPASS_MENU");
    return menuEntry;
  }

  /**
   * Remove hidden entries from the given menus and submenus.
   *
   * @param menuEntries menus and submenus.
   * @return removed hidden menus and submenus.
   */
  public static List<MenuEntry> excludeHiddenEntries(List<? extends MenuEntry> menuEntries) {
    final List<MenuEntry> excludedMenuEntries = new ArrayList<>();
    Iterator<? extends MenuEntry> iterator = menuEntries.iterator();
    while (iterator.hasNext()) {
      MenuEntry menuEntry = iterator.next();
      if (menuEntry.isHidden()) {
        excludedMenuEntries.add(menuEntry);
        iterator.remove();
      } else {
        final List<SubMenuEntry> subMenuEntries = menuEntry.getSubMenuEntries();
        if ((subMenuEntries != null) && !subMenuEntries.isEmpty()) {
          excludedMenuEntries.addAll(excludeHiddenEntries(subMenuEntries));
        }
      }
    }
    return excludedMenuEntries;
  }

  /**
   * Return a menu or a submenu by a given identifier.
   *
   * @param identifier is menu unique id
   * @param menuEntries will be searched
   * @return MenuEntry or SubMenuEntry with the checked identifier
   */
  public static MenuEntry getMenuEntryByIdentifier(final String identifier,
      final List<? extends MenuEntry> menuEntries) {
    // Depth-first and case-insensitive: an entry is checked before its submenus, and the first
    // match in list order wins. Returns null for an empty identifier, a null or empty list, or no
    // match.
    if (!TextUtils.isEmpty(identifier) && (menuEntries != null) && !menuEntries.isEmpty()) {
      for (final MenuEntry menuEntry : menuEntries) {
        if (identifier.equalsIgnoreCase(menuEntry.getIdentifier())) {
          return menuEntry;
        } else {
          List<SubMenuEntry> subMenuEntries = menuEntry.getSubMenuEntries();
          if ((subMenuEntries != null) && !subMenuEntries.isEmpty()) {
            final MenuEntry foundMenuEntry = getMenuEntryByIdentifier(identifier,
                menuEntry.getSubMenuEntries());
            if (foundMenuEntry != null) {
              return foundMenuEntry;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Check if this menu entry is level 2 (simple menu with submenus).
   *
   * @param menuEntry menu entry
   * @return true if menu entry is level 2
   */
  public static boolean isLevel2MenuEntry(final MenuEntry menuEntry) {
    // Level 2 means no tabs and at least one submenu: tabs 0 with two submenus gives true, tabs 1
    // with submenus or tabs 0 with none gives false.
    return menuEntry.getTabs() == 0
        && ((menuEntry.getSubMenuEntries() != null) && !menuEntry.getSubMenuEntries().isEmpty());
  }

  /**
   * Transform MenuEntryList to String using Gson.
   *
   * @param menuEntries list
   * @return String gson representation
   */
  public static String menuEntryListToString(final List<MenuEntry> menuEntries) {
    final GsonBuilder builder = new GsonBuilder();
    // The adapter handles ActionRequest values inside the entries; stringMenuEntriesToList
    // registers the same one to read the output back.
    builder.registerTypeAdapter(ActionRequest.class, new ActionRequestAdapter());
    final Gson gson = builder.create();
    return gson.toJson(menuEntries);
  }

  /**
   * Select a menu or submenu by given identifier.
   *
   * @param menuEntries menu and submenu
   * @param identifier is menu unique id
   */
  public static boolean selectMenuEntryByIdentifier(final List<MenuEntry> menuEntries,
      final String identifier) {
    // An empty identifier or list returns false without touching selection; otherwise every entry
    // is unselected first, so at most one ends selected.
    if (!TextUtils.isEmpty(identifier) && (menuEntries != null) && !menuEntries.isEmpty()) {
      unselectAllEntries(menuEntries);
      for (final MenuEntry menuEntry : menuEntries) {
        // Matching is exact and case-sensitive and stops at direct submenus, unlike
        // getMenuEntryByIdentifier; a top entry is tested before its own submenus, and if nothing
        // matches all selections stay cleared.
        if (!TextUtils.isEmpty(menuEntry.getIdentifier()) && menuEntry.getIdentifier().equals(identifier)) {
          CdnLog.d("CDNFirebaseMessaging",
              "** selectMenuEntryByIdentifier() - HIGHLIGHT MENU ENTRY >> " + identifier);
          menuEntry.setSelected(true);
          return true;
        } else if ((menuEntry.getSubMenuEntries() != null) && !menuEntry.getSubMenuEntries()
            .isEmpty()) {
          final Iterator<SubMenuEntry> subMenuEntries = menuEntry.getSubMenuEntries().iterator();
          while (subMenuEntries.hasNext()) {
            final SubMenuEntry subMenuEntry = subMenuEntries.next();
            if (!TextUtils.isEmpty(subMenuEntry.getIdentifier()) && subMenuEntry.getIdentifier().equals(identifier)) {
              CdnLog.d("CDNFirebaseMessaging",
                  "** selectMenuEntryByIdentifier() - HIGHLIGHT SUBMENU ENTRY >> "
                      + identifier);
              subMenuEntry.setSelected(true);
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Transform String to a MenuEntry List using Gson.
   *
   * @param menuEntries list
   * @return list of MenuEntry
   */
  public static List<MenuEntry> stringMenuEntriesToList(final String menuEntries) {
    final GsonBuilder builder = new GsonBuilder();
    builder.registerTypeAdapter(ActionRequest.class, new ActionRequestAdapter());
    final Gson gson = builder.create();

    // The anonymous TypeToken subclass keeps the generic List<MenuEntry> type that Gson needs at
    // runtime.
    final Type listType = new TypeToken<List<MenuEntry>>() {
    }.getType();
    List<MenuEntry> menuEntryList = null;

    // A parse failure is logged at debug level and returns null rather than throwing; null input
    // also yields null.
    try {
      menuEntryList = gson.fromJson(menuEntries, listType);
    } catch (Exception e) {
      CdnLog.d("MenuEntryHelper", e.getMessage(), e);
    }

    return menuEntryList;
  }

  /**
   * Unselect all menus and submenus.
   *
   * @param menuEntries with submenus
   */
  public static void unselectAllEntries(final List<MenuEntry> menuEntries) {
    // Clears only two levels: deeper submenus keep their selected flag.
    for (final MenuEntry menuEntry : menuEntries) {
      menuEntry.setSelected(false);
      final List<SubMenuEntry> subMenuEntries = menuEntry.getSubMenuEntries();
      if ((subMenuEntries != null) && !subMenuEntries.isEmpty()) {
        for (final SubMenuEntry submenuEntry : subMenuEntries) {
          submenuEntry.setSelected(false);
        }
      }
    }
  }

  /**
   * Set proper mainMenuEntry for each submenu of each menu entry in a given list.
   *
   * @param menuEntries list of menu entries
   */
  public static List<MenuEntry> updateSubmenuEntries(final List<MenuEntry> menuEntries) {

    // A null list yields an immutable empty list; otherwise a new list holds the same entry
    // objects, changed in place.
    if (menuEntries == null) {
      return Collections.emptyList();
    } else {
      List<MenuEntry> updatedMenuEntries = new ArrayList<>();

      for (final MenuEntry menuEntry : menuEntries) {
        // Only entries with tabs above 0 and at least one submenu are linked: each submenu's
        // action request points to the main entry and the submenu records it as parent.
        if ((menuEntry.getTabs() > 0) && (menuEntry.getSubMenuEntries() != null) && (menuEntry
            .getSubMenuEntries().size() > 0)) {
          for (final SubMenuEntry subMenuEntry : menuEntry.getSubMenuEntries()) {
            subMenuEntry.getActionRequest().setMainMenuEntry(menuEntry);
            subMenuEntry.setParentMenuEntry(menuEntry);
          }
        }
        updatedMenuEntries.add(menuEntry);
      }

      return updatedMenuEntries;
    }
  }
}
