/*
 * Shows a full-screen page, with no toolbar or tab bar, made of a title and a list of sub-menu
 * entries read from the controller's arguments. setupViews wires the close button to a simulated
 * back press. For the help title it also reveals two links. Each link either clicks an existing
 * main-menu item or builds a web view navigation request of its own. The inner adapter draws each
 * entry's label and icon and forwards a row click to the plugin context by the entry's identifier.
 * Back pops to the previous screen.
 */
package com.ixrito.templateoriginalcdn.views;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.models.SubMenuEntry;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.templateoriginalcdn.OriginalCDNTemplate;
import com.ixrito.templateoriginalcdn.R;
import com.ixrito.templateoriginalcdn.utils.TabDrawableUtils;

import java.util.List;

import rx.Observable;

public class SubPageController extends BaseController {

    public static final String TAG = "SubPageController";

    /**
     * Argument keys. Callers put the title String under TITLE_KEY and a parcelable list of
     * SubMenuEntry under SUB_MENU_KEY; either may be absent.
     */
    public static final String TITLE_KEY = "TITLE_KEY";
    public static final String SUB_MENU_KEY = "SUB_MENU_KEY";

    private String title;

    /**
     * Filled only from the arguments. The adapter is given this same list object.
     */
    private List<SubMenuEntry> subMenuEntryList;

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter mAdapter;
    private AppCompatTextView textViewAccessibilite;
    private AppCompatTextView textViewCharteCookies;
    private AppCompatTextView textViewMentionsLegales;

    private RecyclerView recyclerView;
    private AppCompatTextView titleView;
    private FloatingActionButton closeFloatingButton;

    public SubPageController() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the container only supplies layout params for the
        // inflated root.
        return inflater.inflate(R.layout.view_external_subpage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getHeaderTitle() {
        // No header title is given, since showToolBar hides the toolbar for this page.
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public boolean showTabbar() {
        return false;
    }

    private void setupViews(View view) {
        titleView = view.findViewById(R.id.text_view_pagemenu);
        closeFloatingButton = view.findViewById(R.id.close_floatingbutton);
        closeFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //The current sub page is showed fullscreen without toolbar,
                // trigger back button event in order to hide sub page.
                BasePlugin.getPluginContext().sendEvent(EventType.SIMULATE_ON_BACKPRESS_CONTROLLER.getEvent());
            }
        });

        // Requires the arguments Bundle to be set before the view is created, because
        // getArguments() is dereferenced without a null check.
        if (getArguments().getString(TITLE_KEY) != null) {
            title = getArguments().getString(TITLE_KEY);
            titleView.setText(title);

            // An exact, case-sensitive match on the title turns on the legal and cookie links. For
            // any other title these two views are not touched here.
            if (title.equals("Aide et contacts")) {
                textViewMentionsLegales = view.findViewById(R.id.mention_legale_textview);
                textViewMentionsLegales.setVisibility(View.VISIBLE);
                textViewMentionsLegales.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Prefers a main-menu entry with this identifier when the menu has one.
                        // Otherwise it builds its own web view navigation.
                        if (isEntryMenuExist("cdnTermOfServices")) {
                            BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnTermOfServices");
                        } else {
                            openMentionLegaleView();
                        }
                    }
                });

                textViewCharteCookies = view.findViewById(R.id.charte_cookies_textview);
                textViewCharteCookies.setVisibility(View.VISIBLE);
                textViewCharteCookies.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isEntryMenuExist("cdnCharteCookies")) {
                            BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnCharteCookies");
                        } else {
                            openCharteCookiesView();
                        }
                    }
                });
            }
        }

        // The recycler view is set up only when the list is present, so a page with just a title
        // shows no list.
        if (getArguments().getParcelableArrayList(SUB_MENU_KEY) != null) {
            subMenuEntryList = getArguments().getParcelableArrayList(SUB_MENU_KEY);
            setupRecyclerView(view);
        }
    }

    @Override
    public Observable<ActionResult> onBackPressed() {
        // Unlike the close button, which sends a simulated back-press event, this returns the
        // navigation to the previous screen and pops this one.
        return BasePlugin.getPluginContext().navigateTo(NavigationRequest.BACK_TO_SCREEN_AND_POP);
    }

    /**
     * Resolves the icon name as a drawable in the application package. It returns null for an
     * empty name or "0", and also when no drawable has that name: the lookup then yields id 0, the
     * resulting NotFoundException is caught and logged.
     */
    private Drawable getLocalIconIfPossible(@NonNull MenuEntry menuEntry) {
        return TabDrawableUtils.getEntryDrawable(BasePlugin.getPluginContext().getApplication(), menuEntry.getStrIcon());
    }

    /**
     * Linear scan of the main menu; entries with a null identifier are skipped. A null or empty
     * menu gives false.
     */
    private boolean isEntryMenuExist(String idetifier) {
        List<MenuEntry> menuEntries = BaseTemplate.getApplicationContext().getMainMenuEntries();
        if (menuEntries != null && !menuEntries.isEmpty()) {
            for (MenuEntry menuEntry : menuEntries) {
                if (menuEntry.getIdentifier() != null && menuEntry.getIdentifier().equals(idetifier))
                    return true;
            }
        }
        return false;
    }

    private void openAccessibliteView() {
        // fake navigation
        NavigationRequest nav = new NavigationRequest(ExposedNavigationName.getUnsafeExposedNavigationName("webview/default"));
        nav.setMainMenuEntry(BaseTemplate.getApplicationContext().getMainMenuEntries().get(0));
        nav.getParameters().putString("insideUrl", "{wsBaseUrl}/sites/accessibilite-numerique");
        nav.getParameters().putString("headerTitle", "Accessibilité");
        nav.getParameters().putString("accessibilityHeaderTitle", "Accessibilité");
        nav.asScreen();

        BaseTemplate.getApplicationContext().runMainMenuAction(nav).subscribe(new DefaultObserver<>());
    }

    private void openMentionLegaleView() {
        // fake navigation
        String endUrlMentionLegale = "{wsBaseUrl}" + OriginalCDNTemplate.getConfiguration("endUrlMentionsLegales");
        NavigationRequest nav = new NavigationRequest(ExposedNavigationName.getUnsafeExposedNavigationName("webview/default"));
        // Takes the first main-menu entry as the request's menu entry, so the main menu must be
        // non-empty or get(0) throws.
        nav.setMainMenuEntry(BaseTemplate.getApplicationContext().getMainMenuEntries().get(0));
        nav.getParameters().putString("insideUrl", endUrlMentionLegale);
        nav.getParameters().putString("headerTitle", "Mentions légales");
        nav.getParameters().putString("accessibilityHeaderTitle", "Mentions légales");
        nav.asScreen();

        // The request runs through subscribing to the returned observable. Its result goes to a
        // DefaultObserver and is not examined here.
        BaseTemplate.getApplicationContext().runMainMenuAction(nav).subscribe(new DefaultObserver<>());
    }

    private void openCharteCookiesView() {
        // fake navigation
        String endUrlMentionLegale = "{wsBaseUrl}" + OriginalCDNTemplate.getConfiguration("endUrlCharteCookies");
        NavigationRequest nav = new NavigationRequest(ExposedNavigationName.getUnsafeExposedNavigationName("webview/default"));
        nav.setMainMenuEntry(BaseTemplate.getApplicationContext().getMainMenuEntries().get(0));
        nav.getParameters().putString("insideUrl", endUrlMentionLegale);
        nav.getParameters().putString("headerTitle", "Charte cookies");
        nav.getParameters().putString("accessibilityHeaderTitle", "Charte cookies");
        nav.asScreen();

        BaseTemplate.getApplicationContext().runMainMenuAction(nav).subscribe(new DefaultObserver<>());
    }

    private void setupRecyclerView(View view) {
        if (subMenuEntryList != null) {
            recyclerView = view.findViewById(R.id.subpage_recycle_list_view);
            // Declares that the RecyclerView's own size does not change with adapter content,
            // letting it skip re-layout of itself on item changes.
            recyclerView.setHasFixedSize(true);
            // use a linear layout manager
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            // The adapter keeps a reference to subMenuEntryList rather than a copy made here.
            mAdapter = new ItemProfilRecyclerViewAdapter(subMenuEntryList);
            recyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * A non-static inner class because binding calls the controller's getLocalIconIfPossible.
     */
    public class ItemProfilRecyclerViewAdapter extends RecyclerView.Adapter<ItemProfilRecyclerViewAdapter.MyViewHolder> {
        private List<SubMenuEntry> mDataset;

        private class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public ImageView nextImageView;
            public TextView textView;

            public MyViewHolder(View v) {
                super(v);
                textView = v.findViewById(R.id.menu_item_text);
                imageView = v.findViewById(R.id.menu_item_icon);
                nextImageView = v.findViewById(R.id.menu_item_fleche_icon);
            }
        }

        public ItemProfilRecyclerViewAdapter(List<SubMenuEntry> mDataset) {
            this.mDataset = mDataset;
        }

        @Override
        public ItemProfilRecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_detail_profil, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ItemProfilRecyclerViewAdapter.MyViewHolder holder, final int position) {
            holder.textView.setText(mDataset.get(position).getLabel());

            // A local drawable wins. Otherwise a bitmap is decoded from the app's files directory,
            // which may be null and then clears the image. Setting the image in both branches
            // keeps a reused holder from showing the previous row's icon.
            Drawable drawable = getLocalIconIfPossible(mDataset.get(position));
            if (null != drawable) {
                holder.imageView.setImageDrawable(drawable);
            } else {
                holder.imageView.setImageBitmap(TabDrawableUtils.getMenuEntryRemoteImage(mDataset.get(position)));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // Uses the position captured when the row was bound and passes an empty Bundle
                    // with the entry's identifier.
                    BasePlugin.getPluginContext().simulateClickOnMenuItem(mDataset.get(position).getIdentifier(), bundle);
                }
            });

        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }
}
