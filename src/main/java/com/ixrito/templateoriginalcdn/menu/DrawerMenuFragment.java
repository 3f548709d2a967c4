/*
 * Shows the navigation drawer as a RecyclerView backed by a Groupie adapter and turns row clicks
 * into selection changes and menu actions. onAttach computes the drawer width, and onCreateView
 * sets up the list and applies that width. setupAdapter needs the view to exist and fills the
 * adapter. Selection is stored on the MenuEntry models; clicks and updateMenuEntryByIdentifier
 * change those models and then refresh the adapter.
 */
package com.ixrito.templateoriginalcdn.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.templateoriginalcdn.R;
import com.ixrito.templateoriginalcdn.helpers.DrawerMenuHelper;
import com.ixrito.templateoriginalcdn.layoutmanagers.NavigationDrawerLayoutManager;
import com.ixrito.templateoriginalcdn.menu.items.ExpandableMenuItem;
import com.ixrito.templateoriginalcdn.menu.items.ExpandedMenuItem;

import com.xwray.groupie.GroupAdapter;
import com.xwray.groupie.Item;
import com.xwray.groupie.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class DrawerMenuFragment extends Fragment implements OnItemClickListener {
    public static final String TAG = "DrawerMenuFragment";
    /**
     * Milliseconds to wait before scrolling to the end after a level-2 header is toggled.
     */
    private static final int SCROLL_BOTTOM_DELAY = 300;

    private RecyclerView recyclerView;
    private GroupAdapter adapter;
    private Handler handler;
    private List<MenuEntry> menuEntries;

    /**
     * Pixel width computed in onAttach, applied in adjustMenuSize and returned truncated to an
     * int.
     */
    private float recyclerViewWidth;
    private boolean isAttached;


    /**
     * Acts only while attached, and the resize is posted to the view's queue. A failure, such as
     * layout params that are not RelativeLayout params, is logged and ignored.
     */
    private void adjustMenuSize() {
        if (isAttached) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        RelativeLayout.LayoutParams recyclerViewLayoutParams = (RelativeLayout.LayoutParams)
                                recyclerView.getLayoutParams();
                        recyclerViewLayoutParams.width = (int) recyclerViewWidth;
                        recyclerView.setLayoutParams(recyclerViewLayoutParams);
                    } catch (Exception e) {
                        CdnLog.d(TAG, e.getMessage(), e);
                    }
                }
            });
        }
    }

    private void setupViews(View inflatedView) {
        // Handler() binds to the looper of the thread calling onCreateView, so
        // updateMenuEntryByIdentifier refreshes on that thread.
        handler = new Handler();

        recyclerView = (RecyclerView) inflatedView.findViewById(R.id.entries_recycler_view_cdn);
        recyclerView.setHasFixedSize(true);
        NavigationDrawerLayoutManager layoutManager = new NavigationDrawerLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adjustMenuSize();
    }



    private void unselectAllEntries() {
        MenuEntryHelper.unselectAllEntries(menuEntries);
    }

    public void expandIfNeeded() {
        DrawerMenuHelper.expandIfNeeded(adapter);
    }

    /**
     * Returns the first non-null entry whose identifier is "cdnDebug", or null.
     */
    public MenuEntry getMenuEntryDebug(List<MenuEntry> menuList) {
        if (menuList != null) {
            for (MenuEntry menuEntry : menuList) {
                if (menuEntry != null && menuEntry.getIdentifier().equals("cdnDebug")) {
                    return menuEntry;
                }
            }
        }
        return null;
    }


    public int getRecyclerViewWidth() {
        return (int) recyclerViewWidth;
    }

    public boolean hasExpandedItems() {
        List<ExpandableMenuItem> expandedItems = DrawerMenuHelper.getExpandedItems(adapter);
        return expandedItems != null && !expandedItems.isEmpty();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isAttached = true;
        // The fraction comes from a string resource chosen for tablet or phone. A value of 0.8 on
        // a screen 1080 pixels wide gives 864.
        float menuWidth = Float.valueOf(
                getString(getResources().getBoolean(R.bool.is_tablet) ? R.string.left_drawer_width_percentage_tab : R.string
                        .left_drawer_width_percentage));
        recyclerViewWidth = getResources().getDisplayMetrics().widthPixels * menuWidth;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_menu_cdn, container, false);
        setupViews(inflatedView);
        return inflatedView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }



    @Override
    public void onItemClick(Item item, View view) {
        if (item instanceof ExpandableMenuItem) {
            ExpandableMenuItem menuItem = (ExpandableMenuItem) item;
            if (menuItem.isLevel2MenuEntry()) {

                menuItem.toggle();
                // Scrolls when the header sits in the lower half, using integer division. With 5
                // entries the half is 2, so positions 2 and above scroll.
                if (adapter.getAdapterPosition(item) >= menuEntries.size()/2) {
                    scrollToBottomWithDelay();
                }

                CdnLog.d(TAG, "onItemClick: " + menuItem.getMenuEntry().getLabel());
                CdnLog.d(TAG, "onItemClick: Position " + adapter.getAdapterPosition(item) + " over " + menuEntries.size() + " main menu items");
                CdnLog.d(TAG, "onItemClick: Half number entries : " + menuEntries.size()/2);
            } else {

                // A "cdnInbenta" entry leaves the current selection as it is but still runs its
                // action.
                if ("cdnInbenta".equals(menuItem.getMenuEntry().getIdentifier())) {
                    // Need to do Nothing
                } else {
                    unselectAllEntries();
                    DrawerMenuHelper.selectUnexpandableItemOnly(menuItem.getMenuEntry());
                }
                DrawerMenuHelper.onClickAction(menuItem.getMenuEntry());
            }
        } else if (item instanceof ExpandedMenuItem) {
            // Clearing every selection first leaves only the clicked sub entry selected.
            unselectAllEntries();
            ExpandedMenuItem expandedMenuItem = (ExpandedMenuItem) item;
            expandedMenuItem.getSubMenuEntry().setSelected(true);

            DrawerMenuHelper.onClickAction(expandedMenuItem.getSubMenuEntry());
        }

        // Redraws every row so the new selection and expansion state show.
        adapter.notifyDataSetChanged();
    }


    /**
     * Does nothing until both the view and the adapter exist. Otherwise it scrolls toward the end
     * after SCROLL_BOTTOM_DELAY, on the main looper.
     */
    public void scrollToBottomWithDelay() {
        if (recyclerView == null || adapter == null) {
            return;
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(adapter.getItemCount());
            }
        }, SCROLL_BOTTOM_DELAY);
    }


    /**
     * Must run after onCreateView, because it sets the adapter on recyclerView. Only the
     * "cdnDebug" entry from the main menu is kept. If that entry is absent, menuEntries stays
     * empty and the adapter is never attached to the list.
     */
    public void setupAdapter() {
        adapter = new GroupAdapter();
        adapter.setOnItemClickListener(this);
        MenuEntry debug = getMenuEntryDebug(BaseTemplate.getApplicationContext().getMainMenuEntries());
        menuEntries = new ArrayList<>();
        if (debug != null) {
            menuEntries.add(debug);
            adapter.addAll(DrawerMenuHelper.convertEntriesToGroups(menuEntries));
            recyclerView.setAdapter(adapter);
            CdnLog.d(TAG, "** setupAdapter() - menu entries count: " + menuEntries.size());
        }

    }

    /**
     * Ignored before setupAdapter has run or for an empty identifier. The models change at once,
     * while the adapter refresh is posted through handler.
     */
    public void updateMenuEntryByIdentifier(String identifier) {
        if (adapter == null || TextUtils.isEmpty(identifier) || menuEntries == null) {
            return;
        }
        MenuEntryHelper.selectMenuEntryByIdentifier(menuEntries, identifier);

        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Performs the same width computation as the Activity overload, for the Context-based attach
     * callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        isAttached = true;
        float menuWidth = Float.valueOf(
                getString(getResources().getBoolean(R.bool.is_tablet) ? R.string.left_drawer_width_percentage_tab : R.string
                        .left_drawer_width_percentage));
        recyclerViewWidth = getResources().getDisplayMetrics().widthPixels * menuWidth;
    }
}
