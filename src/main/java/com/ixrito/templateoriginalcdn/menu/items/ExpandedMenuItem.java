/*
 * Child row shown inside an expanded group, drawn by MenuItem with a fixed blue02 background when
 * not selected. getSubMenuEntry returns the entry as a SubMenuEntry for callers that need that
 * type, or null when the entry is a plain MenuEntry.
 */
package com.ixrito.templateoriginalcdn.menu.items;

import androidx.annotation.NonNull;

import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.models.SubMenuEntry;
import com.ixrito.templateoriginalcdn.R;
import com.ixrito.templateoriginalcdn.databinding.ItemMenuEntryBinding;

/**
 * Item representant un item de menu (niveau cascade)
 */
public class ExpandedMenuItem extends MenuItem {

    public ExpandedMenuItem(@NonNull MenuEntry menuEntry) {
        super(menuEntry);
    }

    @Override
    protected int getCellBackground() {
        return R.color.blue02;
    }

    @Override
    public int getLayout() {
        return R.layout.item_menu_entry;
    }

    @Override
    public void bind(@NonNull ItemMenuEntryBinding binding, int i) {
        super.bind(binding, i);
    }

    public SubMenuEntry getSubMenuEntry() {
        if (menuEntry instanceof SubMenuEntry) {
            return (SubMenuEntry) menuEntry;
        }
        return null;
    }
}
