/*
 * Base Groupie data-binding row for the side menu, shared by the head and child row types, which
 * supply only the background color. bind passes the MenuEntry to the layout, then sets the
 * background, expand arrow, badge chip and icon in that order. The entry's selection state decides
 * both the row color and the icon tint. The badge step reads and also writes the entry's badge
 * count, so the entry object carries that value from one bind to the next.
 */
package com.ixrito.templateoriginalcdn.menu.items;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.templateoriginalcdn.BR;
import com.ixrito.templateoriginalcdn.R;
import com.ixrito.templateoriginalcdn.databinding.ItemMenuEntryBinding;
import com.ixrito.templateoriginalcdn.helpers.DrawerMenuHelper;
import com.ixrito.templateoriginalcdn.utils.TabDrawableUtils;

import com.xwray.groupie.ExpandableGroup;
import com.xwray.groupie.databinding.BindableItem;

/**
 * Item représentant un item de menu
 */
public abstract class MenuItem extends BindableItem<ItemMenuEntryBinding> {

    /**
     * For this entry, a missing badge is replaced by the count stored under the nbContracts
     * preference.
     */
    private static final String CDN_DEMAT = "cdnDematDemandes";
    private static final String NB_CONTRACTS = "nbContracts";

    protected ExpandableGroup expandableGroup;
    protected MenuEntry menuEntry;

    protected abstract int getCellBackground();

    public MenuItem() {
    }

    public MenuItem(MenuEntry menuEntry) {
        this.menuEntry = menuEntry;
    }

    @Override
    public void bind(@NonNull ItemMenuEntryBinding binding, int i) {
        binding.setVariable(BR.menuEntry, menuEntry);

        Application application = BasePlugin.getPluginContext().getApplication();
        // Selected rows are always white whatever the subclass color; other rows take
        // getCellBackground().
        binding.itemLayout.setBackgroundColor(ContextCompat.getColor(application, menuEntry.isSelected() ? R.color.white : getCellBackground()));

        // Only a row attached to an ExpandableGroup gets an open or close arrow; other rows keep
        // the arrow image from the layout.
        if (expandableGroup != null) {
            binding.menuItemArrow.setImageResource(expandableGroup.isExpanded() ? R.drawable.menu_services_close : R.drawable.menu_services_open);
        }

        updateBadgeIfNeeded(binding, menuEntry);

        // The remote image is used first and tinted by selection state; without one, the local
        // drawable is used, tinted framboise when the entry is selected.
        Bitmap remoteIcon = TabDrawableUtils.getMenuEntryRemoteImage(menuEntry);
        if (remoteIcon != null) {
            binding.menuItemPicto.setImageBitmap(remoteIcon);
            TabDrawableUtils.applyTintToImageView(application, binding.menuItemPicto, menuEntry.isSelected(), R.color.framboise, R.color.white);
        } else {
            binding.menuItemPicto.setImageDrawable(getLocalIconIfPossible(menuEntry));
        }

    }

    private int getBageValue(MenuEntry menuEntry) {

        if (menuEntry == null) {
            return 0;
        }
        int badgeValue = menuEntry.getBadge();

        // The preference is read only when the entry's own badge is zero or negative: a badge of 2
        // stays 2, while a badge of 0 with stored "3" becomes 3. Integer.valueOf throws
        // NumberFormatException if the stored text is not an integer.
        if (CDN_DEMAT.equals(menuEntry.getIdentifier()) && badgeValue <= 0) {
            String nbContracts = DrawerMenuHelper.getPreference(NB_CONTRACTS);
            if (!TextUtils.isEmpty(nbContracts)) {
                badgeValue = Integer.valueOf(nbContracts);
            }
        }

        return badgeValue;
    }

    private Drawable getLocalIconIfPossible(MenuEntry menuEntry) {
        Application application = BasePlugin.getPluginContext().getApplication();

        if (menuEntry.isSelected()) {
            return TabDrawableUtils.getEntryDrawableWithTint(application, menuEntry.getStrIcon(), R.color.framboise);
        } else {
            return TabDrawableUtils.getEntryDrawable(application, menuEntry.getStrIcon());
        }

    }

    private void updateBadgeIfNeeded(@NonNull ItemMenuEntryBinding binding, MenuEntry menuEntry) {
        int nbIcon = getBageValue(menuEntry);
        // The count is written back into the entry, so the next bind sees a positive badge and
        // skips the preference lookup; the chip shows only for counts above zero.
        menuEntry.setBadge(nbIcon);

        binding.menuItemNotificationChip.setVisibility(nbIcon > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayout() {
        return R.layout.item_menu_entry;
    }
}
