/*
 * Builds and maintains a two-level navigation drawer on top of a Groupie adapter.
 * convertEntriesToGroups turns each MenuEntry into an ExpandableGroup with an ExpandableMenuItem
 * header and ExpandedMenuItem children, and links each child back to its parent entry.
 * expandIfNeeded later scans the adapter and opens or closes those groups based on which child is
 * selected. onClickAction hands the chosen entry's ActionRequest to the application context, and
 * getPreference reads one user preference by running a command and waiting for its result.
 */
package com.ixrito.templateoriginalcdn.helpers;

import com.ixrito.composer.coreapi.ActionRequest;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.models.SubMenuEntry;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.templateoriginalcdn.OriginalCDNTemplate;
import com.ixrito.templateoriginalcdn.menu.items.ExpandableMenuItem;
import com.ixrito.templateoriginalcdn.menu.items.ExpandedMenuItem;

import com.xwray.groupie.ExpandableGroup;
import com.xwray.groupie.Group;
import com.xwray.groupie.GroupAdapter;
import com.xwray.groupie.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;

public final class DrawerMenuHelper {

    /**
     * Null input gives an empty list; otherwise there is one group per entry, in input order.
     * Children are added only when the entry has no tabs and a non-empty sub-entry list, so an
     * entry with tabs stays a bare header.
     */
    public static List<ExpandableGroup> convertEntriesToGroups(List<MenuEntry> entries) {
        if (entries == null) {
            return Collections.emptyList();
        }
        List<ExpandableGroup> onboardingItems = new ArrayList<>();
        for (MenuEntry entry : entries) {

            ExpandableMenuItem groupItem = new ExpandableMenuItem(entry);
            ExpandableGroup expandableGroup = new ExpandableGroup(groupItem);
            boolean isExpandable = entry.getTabs() == 0 && entry.getSubMenuEntries() != null && !entry.getSubMenuEntries().isEmpty();
            if (isExpandable) {
                List<ExpandedMenuItem> items = getChildMenuItems(entry.getSubMenuEntries());

                for (ExpandedMenuItem subItem : items) {
                    // Each child's request and sub entry are pointed at the top-level entry, so a
                    // click on the child can be traced back to it.
                    if (subItem.getSubMenuEntry().getActionRequest() != null) {
                        subItem.getSubMenuEntry().getActionRequest().setMainMenuEntry(entry);
                    }
                    subItem.getSubMenuEntry().setParentMenuEntry(entry);
                    expandableGroup.add(subItem);
                }
            }
            onboardingItems.add(expandableGroup);
        }
        return onboardingItems;
    }

    /**
     * Expands the level 2 menu items that contain a selected sub entry and collapses the others.
     */
    public static void expandIfNeeded(GroupAdapter adapter) {
        // Only level-2 headers are considered. For a null adapter this returns an empty list, so
        // the check below ends the call.
        List<ExpandableMenuItem> expandedMenuItems = getLevel2ExpandedMenuItems(adapter);
        if (adapter == null || expandedMenuItems.isEmpty()) {
            return;
        }

        for (ExpandableMenuItem groupItem : expandedMenuItems) {
            List<Group> subItems = getSubGroups(groupItem);
            // The header is toggled only when its state disagrees with its children. A header with
            // a selected child ends up open, one without ends up closed, and repeated calls change
            // nothing.
            Group selectedItem = DrawerMenuHelper.hasSelectedGroup(subItems);
            if (selectedItem != null && !groupItem.getExpandableGroup().isExpanded()) {
                groupItem.toggle();
            } else if (selectedItem == null && groupItem.getExpandableGroup().isExpanded()) {
                groupItem.toggle();
            }
        }
        adapter.notifyDataSetChanged();
    }

    static List<ExpandedMenuItem> getChildMenuItems(List<SubMenuEntry> subMenuEntries) {
        List<ExpandedMenuItem> items = new ArrayList<>();
        if (subMenuEntries == null) {
            return Collections.emptyList();
        }
        for (SubMenuEntry subMenuEntry : subMenuEntries) {
            items.add(new ExpandedMenuItem(subMenuEntry));
        }
        return items;
    }

    /**
     * Unlike getLevel2ExpandedMenuItems, which takes every level-2 header whatever its state, this
     * keeps only headers whose group is open. getItem walks the flattened rows, so visible
     * children are visited but dropped by the type check.
     */
    public static List<ExpandableMenuItem> getExpandedItems(GroupAdapter adapter) {
        List<ExpandableMenuItem> expandedMenuItems = new ArrayList<>();
        if (adapter == null) {
            return expandedMenuItems;
        }

        for (int index = 0; index < adapter.getItemCount(); index++) {
            Item item = adapter.getItem(index);
            if (item instanceof ExpandableMenuItem) {
                ExpandableMenuItem expandableMenuItem = (ExpandableMenuItem) item;
                if (expandableMenuItem.getExpandableGroup().isExpanded()) {
                    expandedMenuItems.add(expandableMenuItem);
                }
            }
        }
        return expandedMenuItems;
    }

    private static List<ExpandableMenuItem> getLevel2ExpandedMenuItems(GroupAdapter adapter) {
        List<ExpandableMenuItem> expandedMenuItems = new ArrayList<>();
        if (adapter == null) {
            return expandedMenuItems;
        }

        for (int index = 0; index < adapter.getItemCount(); index++) {
            Item item = adapter.getItem(index);
            if (item instanceof ExpandableMenuItem) {
                ExpandableMenuItem expandableMenuItem = (ExpandableMenuItem) item;
                if (expandableMenuItem.isLevel2MenuEntry()) {
                    expandedMenuItems.add(expandableMenuItem);
                }
            }
        }
        return expandedMenuItems;
    }


    public static String getPreference(String userPreference) {
        // Blocks the calling thread until the command emits its first result. A non-SUCCEED state
        // gives an empty string, and so does a missing key, through the default passed to
        // getString.
        CommandRequest commandRequest = new CommandRequest(OriginalCDNTemplate.getConsumedCommand("CurrentProfileGetUserPreferencesCommand"));

        commandRequest.getParameters().putString("key", userPreference);
        Observable<ActionResult> asyncResult = BasePlugin.getPluginContext().runCommand(commandRequest);

        ActionResult actionResult = asyncResult.toBlocking().first();
        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
            return actionResult.getData().getString(userPreference, "");
        } else {
            return "";
        }
    }

    /**
     * Position 0 of an ExpandableGroup is the header, so the children sit at 1 through the
     * sub-entry count; with 3 sub entries the loop fetches positions 1, 2 and 3. This relies on
     * the group holding one child per sub entry, as convertEntriesToGroups builds it.
     */
    private static List<Group> getSubGroups(ExpandableMenuItem groupItem) {
        List<Group> items = new ArrayList<>();
        if (groupItem == null) {
            return Collections.emptyList();
        }
        if (groupItem.getMenuEntry() == null || groupItem.getMenuEntry().getSubMenuEntries() == null) {
            return Collections.emptyList();
        }
        int itemCount = groupItem.getMenuEntry().getSubMenuEntries().size();
        if (itemCount <= 0) { //Non-expandable case
            return Collections.emptyList();
        }

        for (int index = 1; index < itemCount + 1; index++) {
            items.add(groupItem.getExpandableGroup().getGroup(index));
        }
        return items;
    }

    /**
     * Returns the first ExpandedMenuItem whose sub entry is selected, or null when there is none
     * or the list is null or empty.
     */
    static Group hasSelectedGroup(List<Group> subItems) {
        if (subItems != null && !subItems.isEmpty()) {
            for (Object subItem : subItems) {
                if (subItem instanceof ExpandedMenuItem) {
                    ExpandedMenuItem expandedMenuItem = (ExpandedMenuItem) subItem;
                    if (expandedMenuItem.getSubMenuEntry().isSelected()) {
                        return expandedMenuItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Normally the entry's own request is tagged with the entry and run. With exactly one tab, the
     * first sub entry's request replaces it and is flagged with setHasTab(true); this needs at
     * least one sub entry. A null final request runs nothing. A DefaultObserver consumes the
     * result, so the caller does not wait.
     */
    public static void onClickAction(MenuEntry mainMenuEntry) {
        if (mainMenuEntry == null) {
            return;
        }
        ActionRequest actionRequest = mainMenuEntry.getActionRequest();
        if (actionRequest != null) {
            actionRequest.setMainMenuEntry(mainMenuEntry);
        }

        if (mainMenuEntry.getTabs() == 1) {
            actionRequest = mainMenuEntry.getSubMenuEntries().get(0).getActionRequest();
            if (actionRequest != null) {
                actionRequest.setHasTab(true);
            }
        }

        if (actionRequest != null) {
            BaseTemplate.getApplicationContext().runMainMenuAction(actionRequest).subscribe(new DefaultObserver<ActionResult>());
        }
    }


    /**
     * Only entries that are not level-2 are marked selected; level-2 entries are left unchanged.
     */
    public static void selectUnexpandableItemOnly(MenuEntry mainMenuEntry) {
        if (mainMenuEntry == null) {
            return;
        }
        if (!MenuEntryHelper.isLevel2MenuEntry(mainMenuEntry)) {
            mainMenuEntry.setSelected(true);
        }
    }
}
