package com.ixrito.templateoriginalcdn.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.tabs.TabLayout;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.templateoriginalcdn.R;
import com.ixrito.templateoriginalcdn.Utils;

import java.io.File;

/**
 * Helpers that pick, tint and load icons for menu entries and tabs; every method is static and the
 * class keeps no state.
 */
public class TabDrawableUtils {
    public static final String TAG = "TabDrawableUtils";

    /**
     * To apply the tint on the ImageView's content based on the color state, if required
     *
     * @param imageView otherwise the current image view
     * @param isActive if we need to apply the active state color in view
     */
    public static void applyTintToImageView(Context context, @Nullable ImageView imageView, boolean isActive) {
        // Default tints: white when active, blue02 when inactive, matching the tab title colours
        // used in updateTabSelectionColor.
        applyTintToImageView(context, imageView, isActive, R.color.white, R.color.blue02);
    }

    /**
     * To apply the tint on the ImageView's content based on the color state, if required
     * considering the tinted colors passed as params
     *
     * @param imageView otherwise the current image view
     * @param isActive if we need to apply the active state color in view
     * @param activeColor resource that defines the color used to tint the items in active state
     * @param inactiveColor resource that defines the color used to tint the items in inactive state
     */
    public static void applyTintToImageView(Context context, @Nullable ImageView imageView, boolean isActive,
                                            int activeColor, int inactiveColor) {
        // A color resource id of 0 is treated as "no tint", so the view is left untouched rather
        // than failing in ContextCompat.getColor.
        if (imageView == null || context == null || activeColor == 0 || inactiveColor == 0) {
            return;
        }

        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            // The drawable is read again here; the tinted copy replaces it so the new tint shows
            // in the view.
            imageView.setImageDrawable(filterColorDrawable(context, isActive ? activeColor : inactiveColor, imageView.getDrawable()));
        }
    }

    /**
     * To filter the color state on the drawable based on the color passed as param
     *
     * @param drawable otherwise the current drawable object
     * @param color the resource containing the color (not the color itself!)
     */
    @Nullable
    private static Drawable filterColorDrawable(Context context, @ColorRes int color, Drawable drawable) {
    	if (null == drawable) {
    		return null;
    	}
        // mutate() comes first so the tint stays on this drawable instead of spreading to other
        // drawables that share its constant state.
        Drawable drawableMutate = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawableMutate, ContextCompat.getColor(context, color));
        return drawableMutate;
    }

    public static String formatImageName(@Nullable String url) {
        if (TextUtils.isEmpty(url) || !URLUtil.isValidUrl(url)) {
            return null;
        }
        return String.format("%s_%s", Uri.parse(url).getScheme(), Uri.parse(url).getLastPathSegment());
    }

    /**
     * Decodes a remote icon from the app's files directory, under the name formatImageName builds.
     * Returns null when the entry has no remote icon or no file can be decoded there.
     */
    public static Bitmap getMenuEntryRemoteImage(MenuEntry menuEntry) {
        String imageName = menuEntry.getRemoteIcon();
        if (!TextUtils.isEmpty(imageName)) {
            // Placeholders are replaced before the name is built, so the file name comes from the
            // resolved URL.
            imageName = Utils.replacePlaceHolders(imageName);
            String filesDirPath = BasePlugin.getPluginContext().getApplication().getFilesDir().getPath() + File.separator;
            // If formatImageName returns null, the path ends in "null" and decodeFile finds
            // nothing.
            return BitmapFactory.decodeFile(filesDirPath + formatImageName(imageName));
        }
        return null;
    }

    /**
     * A downloaded remote icon takes priority over the bundled drawable; if neither exists, the
     * view keeps its current image.
     */
    public static void setTabIcon(ImageView tabIconView, MenuEntry menuEntry) {
        if (null != tabIconView) {
            Bitmap bitmap = getMenuEntryRemoteImage(menuEntry);
            if (bitmap != null) {
                tabIconView.setImageBitmap(bitmap);
                return;
            }
            int iconId = getEntryIcon(tabIconView.getContext(), menuEntry);
            if (iconId != 0) {
                tabIconView.setImageResource(iconId);
            }
        }
    }

    /**
     * Resolves the drawable resource id named by the entry's icon, or 0 if there is none
     */
    public static int getEntryIcon(Context context, MenuEntry entry) {
        String iconName = entry.getStrIcon();
        int icon = 0;
        // "0" is treated like an empty name, meaning no icon.
        if (!TextUtils.isEmpty(entry.getStrIcon()) && !"0".equals(entry.getStrIcon())) {
            icon = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        }
        return icon;
    }

    /**
     * Same as getEntryDrawableWithTint with no tint (colorId 0).
     */
    public static Drawable getEntryDrawable(Context context, String iconName) {
        return getEntryDrawableWithTint(context, iconName, 0);
    }

    /**
     * Returns null for a null context, an empty or "0" name, or a name that matches no drawable.
     */
    public static Drawable getEntryDrawableWithTint(Context context, String iconName, int colorId) {
        if (null == context) {
            return null;
        }

        Drawable iconDrawable = null;
        if (!TextUtils.isEmpty(iconName) && !"0".equals(iconName)) {
            // getIdentifier returns 0 for an unknown name; getDrawable(0) then throws
            // NotFoundException, which is caught below.
            int icon = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    iconDrawable = context.getResources().getDrawable(icon, context.getTheme());
                } else {
                    iconDrawable = context.getResources().getDrawable(icon);
                }
                if (colorId != 0) {
                    // The returned wrapper is ignored; this relies on setTint applying to the
                    // drawable passed in.
                    filterColorDrawable(context, colorId, iconDrawable);
                }
            }
            catch (Resources.NotFoundException e) {
                CdnLog.e(TAG, "getEntryDrawableWithTint() - ERROR: the iconName " + iconName + " couldn't be found.");
            }
        }
        return iconDrawable;
    }

    /**
     * Expects the custom tab view to contain tab_container, tab_title and tab_icon.
     */
    public static void updateTabSelectionColor(TabLayout.Tab tab, boolean isSelected){
        if (tab.getCustomView() != null) {
            int bgTabDrawable = isSelected ? R.drawable.red_shadow_background : R.drawable.white_shadow_background;
            tab.getCustomView().findViewById(R.id.tab_container).setBackgroundResource(bgTabDrawable);
            TextView tabTitle = tab.getCustomView().findViewById(R.id.tab_title);
            tabTitle.setSelected(isSelected);
            tabTitle.setTextColor(ContextCompat.getColor(tabTitle.getContext(), isSelected ? R.color.white : R.color.blue02));
            ImageView tabIcon = tab.getCustomView().findViewById(R.id.tab_icon);
            applyTintToImageView(tabIcon.getContext(), tabIcon, isSelected);
        }
    }
}
