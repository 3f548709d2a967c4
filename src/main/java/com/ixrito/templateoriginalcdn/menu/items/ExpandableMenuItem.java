/*
 * Menu row that heads a collapsible group. Groupie's ExpandableGroup passes itself to
 * setExpandableGroup, and toggle asks that group to show or hide its children. Drawing is left to
 * MenuItem, which reads expandableGroup to choose the arrow icon, so this class only picks the row
 * color.
 */
package com.ixrito.templateoriginalcdn.menu.items;

import androidx.annotation.NonNull;

import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.templateoriginalcdn.R;
import com.ixrito.templateoriginalcdn.databinding.ItemMenuEntryBinding;

import com.xwray.groupie.ExpandableGroup;
import com.xwray.groupie.ExpandableItem;

/**
 * Item representant un item de menu (niveau cascade)
 */
public class ExpandableMenuItem extends MenuItem implements ExpandableItem {

    public ExpandableMenuItem(@NonNull MenuEntry menuEntry) {
        super(menuEntry);
    }

    @Override
    protected int getCellBackground() {
        // Only the entry with identifier cdnCFM gets the alternate color; every other head row,
        // including one with a null identifier, uses blue01.
        if ("cdnCFM".equals(getMenuEntry().getIdentifier())) {
            return R.color.blue_inbenta;
        }
        return R.color.blue01;
    }

    public ExpandableGroup getExpandableGroup() {
        return expandableGroup;
    }

    @Override
    public void setExpandableGroup(ExpandableGroup onToggleListener) {
        expandableGroup = onToggleListener;
    }

    /**
     * Does nothing until a group has been attached, so calling it on a row outside an
     * ExpandableGroup has no effect.
     */
    public void toggle() {
        if (expandableGroup != null) {
            expandableGroup.onToggleExpanded();
        }
    }

    @Override
    public int getLayout() {
        return R.layout.item_menu_entry;
    }

    @Override
    public void bind(@NonNull ItemMenuEntryBinding binding, int i) {
        super.bind(binding, i);
    }

    public boolean isLevel2MenuEntry() {
        return MenuEntryHelper.isLevel2MenuEntry(menuEntry);
    }

    public MenuEntry getMenuEntry() {
        return menuEntry;
    }

}
