/*
 * Shows a second-level menu page with a title, an optional statement notice and a vertical list of
 * sub-entries, all read from the fragment arguments under TITLE_KEY and SUB_MENU_KEY. onCreateView
 * inflates the layout, then onViewCreated calls setupViews once to bind the widgets and fill them.
 * The inner adapter draws each row, preferring a bundled icon and falling back to a remote image.
 * A row click is passed to the plugin context as a click on that entry's identifier. Back
 * navigation goes through the plugin context, and onResume sends the user elsewhere when
 * OriginalCDNTemplate.istAuth() is not true.
 */
package com.ixrito.templateoriginalcdn.menu;


import rx.Observable;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.models.SubMenuEntry;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.templateoriginalcdn.OriginalCDNTemplate;
import com.ixrito.templateoriginalcdn.R;
import com.ixrito.templateoriginalcdn.utils.TabDrawableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : sub menu controller
 */
public class SubPageMenuController extends BaseController {

    public static final String TAG = "SubPageMenuController";

    /**
     * Argument keys the caller must use when building the Bundle: setupViews reads the title as a
     * String and the entries as a parcelable ArrayList of SubMenuEntry.
     */
    public static final String TITLE_KEY = "TITLE_KEY";
    public static final String SUB_MENU_KEY = "SUB_MENU_KEY";

    private AppCompatTextView titleTextView;
    private AppCompatTextView descriptonTextView;
    private AppCompatTextView moreInfoTextView;
    private FrameLayout backButtonView;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter mAdapter;

    private String title;
    private List<SubMenuEntry> subMenuEntryList;

    /**
     * There is no header title and no toolbar, because the layout has its own title view and back
     * button; the tab bar stays visible.
     */
    @Override
    public String getHeaderTitle() {
        return null;
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public boolean showTabbar() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_subpage_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This check runs on every resume. Any result other than true simulates a click on the
        // menu item with identifier cdnNewDashboard, which moves the user off this page.
        if (OriginalCDNTemplate.istAuth() != true) {
            BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnNewDashboard");
        }
    }

    private void setupViews(View view) {

        // Makes the root view consume touches so they do not fall through to views behind this
        // page.
        view.setClickable(true);
        titleTextView = view.findViewById(R.id.text_view_pagemenu);
        descriptonTextView = view.findViewById(R.id.description_text);
        moreInfoTextView = view.findViewById(R.id.moreinfo_text);
        // Hidden by default; only the documents-page branch below makes it visible.
        moreInfoTextView.setVisibility(View.GONE);
        backButtonView = view.findViewById(R.id.back_button_pagemenu);
        backButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fires a simulated back-press event through the plugin context instead of
                // navigating from here.
                BasePlugin.getPluginContext().sendEvent(EventType.SIMULATE_ON_BACKPRESS_CONTROLLER.getEvent());
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.subpagemenu_recycle_list_view);// use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // getArguments() must not be null, so the controller has to be created with an arguments
        // Bundle. If the title key is missing, the title view keeps its layout text.
        if (getArguments().getString(TITLE_KEY) != null) {
            title = getArguments().getString(TITLE_KEY);
            titleTextView.setText(title);
            // An exact, case-sensitive match on the displayed title decides whether the extra
            // statement text is shown.
            if (title.equals("Espace documents")) {
                //add text underneath
                moreInfoTextView.setVisibility(View.VISIBLE);

                // The configuration value must be non-null, because equals is called on it
                // directly below.
                String bankName = OriginalCDNTemplate.getConfiguration("bank");

                String updatedMoreInfoTextBank = "";

                //more info text with an html link for this template
                if (bankName.equals("credit-du-nord")) {
                    // For this bank value the text holds an HTML anchor. Html.fromHtml turns it
                    // into a link span, and LinkMovementMethod makes that span respond to taps.
                    String linkUrlCreditNord = String.format("Vos relevés de compte sont disponibles dans votre espace client sur le site %s",
                            "<a href='https://www.bank.example'>www.bank.example</a>");

                    moreInfoTextView.setText(Html.fromHtml(linkUrlCreditNord));
                    moreInfoTextView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    String sitePartBank = ".fr";

                    //specific tld .mc used for one template
                    if (bankName.equals("sdbm")) {
                        sitePartBank = ".mc";
                    }

                    //specific more info text for this template
                    if (bankName.equals("credit-du-nord")) {
                        updatedMoreInfoTextBank = String.format("Vos relevés de compte sont disponibles dans votre espace client sur le site %s",
                                bankName);
                    } else {
                        updatedMoreInfoTextBank = String.format("Vos relevés de compte sont disponibles dans votre espace client sur le site www.%s%s",
                                bankName, sitePartBank);
                    }

                    moreInfoTextView.setText(updatedMoreInfoTextBank);

                    // Linkify finds the www address in the plain text and makes it tappable, since
                    // this branch has no HTML span.
                    Linkify.addLinks(moreInfoTextView, Linkify.WEB_URLS);
                }
            }
        }

        // Without the list argument no adapter is set, so the list shows nothing.
        if (getArguments().getParcelableArrayList(SUB_MENU_KEY) != null) {
            subMenuEntryList = getArguments().getParcelableArrayList(SUB_MENU_KEY);
            mAdapter = new ItemSubMenuRecyclerViewAdapter(subMenuEntryList);
            recyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * System back goes through the plugin's BACK_TO_SCREEN_AND_POP navigation request, and its
     * Observable result is returned to the framework caller.
     */
    @Override
    public Observable<ActionResult> onBackPressed() {
        return BasePlugin.getPluginContext()
                .navigateTo(NavigationRequest.BACK_TO_SCREEN_AND_POP);
    }


    /**
     * Stores the given list reference rather than a copy, so later changes to that list must be
     * reported to the adapter.
     */
    public class ItemSubMenuRecyclerViewAdapter extends RecyclerView.Adapter<ItemSubMenuRecyclerViewAdapter.MyViewHolder> {
        private List<SubMenuEntry> mDataset;

        public ItemSubMenuRecyclerViewAdapter(List<SubMenuEntry> myDataset) {
            mDataset = myDataset;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_detail_menu, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            holder.textView.setText(mDataset.get(position).getLabel());
            // A bundled drawable named by the entry's icon string is used if found; the remote
            // bitmap is used only when the lookup gives null.
            Drawable localIcon = getLocalIconIfPossible(mDataset.get(position));
            if (localIcon != null) {
                holder.imageView.setImageDrawable(localIcon);
            } else {
                holder.imageView.setImageBitmap(TabDrawableUtils.getMenuEntryRemoteImage(mDataset.get(position)));
            }
            //remove separator for the first entry
            if (position == 0) {
                holder.separatorView.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes an empty Bundle and leaves navigation to the plugin context, keyed by
                    // the entry identifier, just as a tap on that menu item would.
                    Bundle params = new Bundle();
                    BasePlugin.getPluginContext().simulateClickOnMenuItem(mDataset.get(position).getIdentifier(), params);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }


        /**
         * Holds the row views, looked up once per inflation; the trailing arrow icon is always
         * hidden in this list.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public ImageView imageView;
            public ImageView nextImageView;
            public View separatorView;

            public MyViewHolder(View v) {
                super(v);
                textView = (TextView) v.findViewById(R.id.menu_item_text);
                imageView = (ImageView) v.findViewById(R.id.menu_item_icon);
                separatorView = v.findViewById(R.id.menu_item_separator);
                nextImageView = (ImageView) v.findViewById(R.id.menu_item_fleche_icon);
                nextImageView.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Looks up a bundled drawable by the entry's icon name using the application context;
     * onBindViewHolder handles a null result by using the remote image.
     */
    private Drawable getLocalIconIfPossible(MenuEntry menuEntry) {
        Application application = BasePlugin.getPluginContext().getApplication();
        return TabDrawableUtils.getEntryDrawable(application, menuEntry.getStrIcon());

    }

}
