/*
 * Vertical list layout for the drawer that turns off predictive item animations.
 */
package com.ixrito.templateoriginalcdn.layoutmanagers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class NavigationDrawerLayoutManager extends LinearLayoutManager {
    public NavigationDrawerLayoutManager(final Context context) {
        super(context);
    }

    public NavigationDrawerLayoutManager(final Context context, final int orientation, final boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public NavigationDrawerLayoutManager(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * With false, RecyclerView skips the pre-layout pass used to animate items in from off-screen
     * positions.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
