/*
 * Fills the menu item views from a MenuEntry: the label as text, the badge number as text, the
 * text color and left border by selection, and the arrow's visibility by
 * MenuEntryHelper.isLevel2MenuEntry. setMenuEntry and invalidateAll set bits in mDirtyFlags under
 * a lock and request a rebind. executeBindings later takes and resets those bits and, if either of
 * the low two is set, recomputes every value and writes the arrow, border, chip and text views.
 * The picto view is held but never written here.
 */
package com.ixrito.templateoriginalcdn.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.templateoriginalcdn.BR;
import com.ixrito.templateoriginalcdn.R;

public class ItemMenuEntryBindingImpl extends ItemMenuEntryBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only menuItemPicto is located by id, into slot 5 of the six-slot bindings array; the other
     * five views fill slots 0 to 4.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.menuItemPicto, 5);
    }

    public ItemMenuEntryBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemMenuEntryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order: 0 root layout, 1 label text, 2 badge chip, 3 arrow, 4 left border, 5 picto.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[1]
            );
        // Tags are cleared on the views in slots 0 to 4 once they are mapped; picto is left alone
        // because it was found by id.
        this.itemLayout.setTag(null);
        this.menuItemArrow.setTag(null);
        this.menuItemLeftBorder.setTag(null);
        this.menuItemNotificationChip.setTag(null);
        this.menuItemText.setTag(null);
        setRootTag(root);
        // This runs after the field initializers, so the dirty flags become 0x2 and the first pass
        // binds whatever entry is set by then, possibly null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; 0x2 alone is enough, because executeBindings tests the
                // mask 0x3.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.menuEntry == variableId) {
            // The cast throws ClassCastException if a value that is not a MenuEntry is supplied
            // for this id.
            setMenuEntry((com.ixrito.composer.coreapi.models.MenuEntry) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMenuEntry(com.ixrito.composer.coreapi.models.MenuEntry MenuEntry) {
        this.mMenuEntry = MenuEntry;
        synchronized(this) {
            // 0x1 marks the entry as changed; requestRebind then schedules executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.menuEntry);
        super.requestRebind();
    }

    /**
     * No observable fields are tracked, since the local field count is 0, so nothing here triggers
     * a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and zeroed under the lock, so a setMenuEntry during this pass
            // sets fresh bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String menuEntryLabel = null;
        boolean menuEntrySelected = false;
        java.lang.String stringValueOfMenuEntryBadge = null;
        int menuEntryBadge = 0;
        int menuEntrySelectedViewVISIBLEViewGONE = 0;
        int menuEntryTextViewColor = 0;
        boolean menuEntryIsLevel2MenuEntry = false;
        com.ixrito.composer.coreapi.models.MenuEntry menuEntry = mMenuEntry;
        int menuEntryIsLevel2MenuEntryViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null entry keeps the defaults: label null, selected false, badge 0. The chip
                // then shows "0", the border is hidden and the text is white.
                if (menuEntry != null) {
                    // read menuEntry.label
                    menuEntryLabel = menuEntry.getLabel();
                    // read menuEntry.selected
                    menuEntrySelected = menuEntry.isSelected();
                    // read menuEntry.badge
                    menuEntryBadge = menuEntry.getBadge();
                }
            // These branch bits go into the local copy only, following the mapping at the end of
            // the class.
            if((dirtyFlags & 0x3L) != 0) {
                if(menuEntrySelected) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }
                // read menuEntry.selected ? View.VISIBLE : View.GONE
                menuEntrySelectedViewVISIBLEViewGONE = ((menuEntrySelected) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read menuEntry.selected ? @color/menu_item_text_selected : @color/white
                menuEntryTextViewColor = ((menuEntrySelected) ? (getColorFromResource(this.menuItemText, R.color.menu_item_text_selected)) : (getColorFromResource(this.menuItemText, R.color.white)));
                // read String.valueOf(menuEntryBadge)
                stringValueOfMenuEntryBadge = java.lang.String.valueOf(menuEntryBadge);



                // read MenuEntryHelper.isLevel2MenuEntry(menuEntry)
                menuEntryIsLevel2MenuEntry = MenuEntryHelper.isLevel2MenuEntry(menuEntry);
            if((dirtyFlags & 0x3L) != 0) {
                if(menuEntryIsLevel2MenuEntry) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // read MenuEntryHelper.isLevel2MenuEntry(menuEntry) ? View.VISIBLE : View.GONE
                menuEntryIsLevel2MenuEntryViewVISIBLEViewGONE = ((menuEntryIsLevel2MenuEntry) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Example: a selected level-2 entry with label Home and badge 3 shows the arrow and the
        // border, chip text "3" and the text Home in the selected color. An unselected entry that
        // is not level 2 hides both and uses white.
        if ((dirtyFlags & 0x3L) != 0) {

            this.menuItemArrow.setVisibility(menuEntryIsLevel2MenuEntryViewVISIBLEViewGONE);
            this.menuItemLeftBorder.setVisibility(menuEntrySelectedViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.menuItemNotificationChip, stringValueOfMenuEntryBadge);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.menuItemText, menuEntryLabel);
            this.menuItemText.setTextColor(menuEntryTextViewColor);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: menuEntry
        0x2L: null
        0x4L / 0x8L: MenuEntryHelper.isLevel2MenuEntry(menuEntry) false / true
        0x10L | 0x40L: menuEntry.selected false
        0x20L | 0x80L: menuEntry.selected true
    flag mapping end*/
}
