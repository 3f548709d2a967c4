package com.ixrito.templateoriginalcdn.utils;

import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

/**
 * Helpers on the tab bar's tabs.
 */
public class TabLayoutUtils {

    /**
     * Lets the user tap the tabs, or not; the tabs stay shown either way.
     */
    public static void enableTabs(@Nullable TabLayout tabLayout, boolean enable) {
        // A missing tab bar is allowed and ignored.
        if (tabLayout == null) {
            return;
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // Both flags are set, so a disabled tab neither looks nor acts tappable.
                tab.view.setEnabled(enable);
                tab.view.setClickable(enable);
            }
        }
    }
}
