package app.ui.list;

import android.view.View;

/**
 * A page of a tab that lists items and is told when one is clicked.
 */
public interface TabPage {
    /**
     * Called with the clicked row and the view that was clicked.
     */
    void onItemClick(ListItem item, View view);
}
