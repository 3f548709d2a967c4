/*
 * Holds typed references to the views of the item_menu_entry layout and to the MenuEntry they
 * display, plus static helpers that either inflate that layout or attach to a view that is already
 * inflated. Overloads without a component argument pass DataBindingUtil.getDefaultComponent() to
 * the versions that take one, and those call ViewDataBinding.inflateInternal or bind with
 * R.layout.item_menu_entry. An entry is pushed through the abstract setMenuEntry, whose
 * implementation fills the views.
 */
package com.ixrito.templateoriginalcdn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.templateoriginalcdn.R;

public abstract class ItemMenuEntryBinding extends ViewDataBinding {
  public final RelativeLayout itemLayout;

  public final ImageView menuItemArrow;

  public final LinearLayout menuItemLeftBorder;

  public final TextView menuItemNotificationChip;

  public final ImageView menuItemPicto;

  public final TextView menuItemText;

  /**
   * Holds the last entry passed to setMenuEntry and is returned by getMenuEntry; the implementing
   * subclass writes it.
   */
  protected MenuEntry mMenuEntry;

  protected ItemMenuEntryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout itemLayout, ImageView menuItemArrow, LinearLayout menuItemLeftBorder,
      TextView menuItemNotificationChip, ImageView menuItemPicto, TextView menuItemText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemLayout = itemLayout;
    this.menuItemArrow = menuItemArrow;
    this.menuItemLeftBorder = menuItemLeftBorder;
    this.menuItemNotificationChip = menuItemNotificationChip;
    this.menuItemPicto = menuItemPicto;
    this.menuItemText = menuItemText;
  }

  /**
   * Implementations store the entry and schedule a rebind of the views.
   */
  public abstract void setMenuEntry(MenuEntry menuEntry);

  public MenuEntry getMenuEntry() {
    return mMenuEntry;
  }

  @Deprecated
  public static ItemMenuEntryBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent, Object component) {
    return ViewDataBinding.<ItemMenuEntryBinding>inflateInternal(inflater, R.layout.item_menu_entry, parent, attachToParent, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the root view itself.
   */
  public static ItemMenuEntryBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMenuEntryBinding inflate(LayoutInflater inflater,
      Object component) {
    return ViewDataBinding.<ItemMenuEntryBinding>inflateInternal(inflater, R.layout.item_menu_entry, null, false, component);
  }

  public static ItemMenuEntryBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The view must come from item_menu_entry, because that layout id is passed along and the result
   * is cast to this type.
   */
  public static ItemMenuEntryBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMenuEntryBinding bind(View view, Object component) {
    return (ItemMenuEntryBinding)bind(component, view, R.layout.item_menu_entry);
  }
}
