/*
 * Builds the main menu screen: it takes the application's main menu entries, groups them into
 * named categories, and shows them in a vertical list where each category row holds its own nested
 * list of entries, followed by one footer row of social-network buttons. onViewCreated calls
 * setupViews, which builds the category list and then the outer adapter, and that adapter creates
 * one inner adapter per category row as rows are bound. An entry click either opens a sub-menu
 * screen through a navigation request or forwards the entry's identifier as a simulated menu
 * click. A footer click logs a Flurry event and starts an intent from the static helpers, which
 * prefer the installed app, then the Play Store page when Google Play services reports SUCCESS,
 * then a plain browser URL. onResume redirects to the "cdnNewDashboard" entry when
 * OriginalCDNTemplate.istAuth() returns false.
 */
package com.ixrito.templateoriginalcdn.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.models.CategoryMenuEntry;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.models.SubMenuEntry;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.templateoriginalcdn.OriginalCDNTemplate;
import com.ixrito.templateoriginalcdn.R;
import com.ixrito.templateoriginalcdn.utils.TabDrawableUtils;

import app.ui.list.ListItem;
import app.ui.list.TabPage;
import rx.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as a tab page in the plugin navigation; the overrides below show the tab bar, hide the
 * toolbar and give no header title.
 */
public class PageMenuController extends BaseController implements TabPage {

    public static final String TAG = "PageMenuController";

    /**
     * Holds the outer PageMenuRecyclerViewAdapter that setupViews creates; the nested per-category
     * adapters live in the row view holders instead.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;

    /**
     * Replaced by a new list on every createCategoryList call; the outer adapter keeps the
     * reference it was given in setupViews, so a later rebuild does not reach an adapter that
     * already exists.
     */
    private List<CategoryMenuEntry> categoryMenuEntryList;

    public static String getFacebookPageURL(Context context) {
        String FACEBOOK_URL = OriginalCDNTemplate.getConfiguration("urlFacebook");
        try {
            return "fb://facewebmodal/f?href=" + OriginalCDNTemplate.getConfiguration("urlFacebook");
        } catch (Exception e) {
            return FACEBOOK_URL;
        }
    }

    private static int isGoogleServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    /**
     * Resolves the entry's getStrIcon name against the plugin application's resources through
     * TabDrawableUtils; a null result makes the bind code load a remote image instead.
     */
    private Drawable getLocalIconIfPossible(MenuEntry menuEntry) {
        Context pkgContext = BasePlugin.getPluginContext().getApplication();
        return TabDrawableUtils.getEntryDrawable(pkgContext, menuEntry.getStrIcon());
    }

    /**
     * Only builds an ACTION_VIEW intent for the URL and starts nothing; callers must pass the
     * result to startActivity themselves.
     */
    static private Intent openBrowserUrl(Context context, String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * getPackageInfo throws when the Facebook package is not installed, which jumps to the catch
     * before setData runs. An installed app therefore gets the deep link from getFacebookPageURL,
     * otherwise the store page when Play services reports SUCCESS, otherwise the configured URL as
     * a browser intent.
     */
    public static Intent getOpenFacebookIntent(Context context) {
        String content = getFacebookPageURL(context);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // This lookup is only a presence check: its return value is ignored, and only its
            // exception selects the fallback.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent.setData(Uri.parse(content));
            return intent;
        } catch (Exception e) {
            if (isGoogleServicesAvailable(context) == ConnectionResult.SUCCESS) {
                return getOpenMarketFacebookIntent(context);
            }
            String FACEBOOK_URL = OriginalCDNTemplate.getConfiguration("urlFacebook");
            return openBrowserUrl(context, FACEBOOK_URL);
        }
    }

    /**
     * Uses the same app, then store, then browser order as Facebook, but even the installed-app
     * intent carries the configured web URL rather than a deep link, so the system picks which
     * handler opens it.
     */
    public static Intent getOpenTwitterIntent(Context context) {
        String TWITTER_URL = OriginalCDNTemplate.getConfiguration("urlTwitter");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent.setData(Uri.parse(TWITTER_URL));
            return intent;
        } catch (Exception e) {
            if (isGoogleServicesAvailable(context) == ConnectionResult.SUCCESS) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android"));
            }
            return openBrowserUrl(context, TWITTER_URL);
        }
    }

    /**
     * Uses the same app, then store, then browser fallback as the other helpers, with a fixed
     * profile URL instead of a configuration value.
     */
    private static Intent getOpenYoutubeIntent(Context context) {
        String YOUTUBE_URL = "https://m.youtube.com/user/samplebank";
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            context.getPackageManager().getPackageInfo("com.google.android.youtube", 0);
            intent.setData(Uri.parse(YOUTUBE_URL));
            return intent;
        } catch (Exception e) {
            if (isGoogleServicesAvailable(context) == ConnectionResult.SUCCESS) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.youtube"));
            }
            return openBrowserUrl(context, YOUTUBE_URL);
        }
    }

    /**
     * Uses the same app, then store, then browser order with a fixed profile URL; the store link
     * targets the Instagram package that the presence check looks up.
     */
    private static Intent getOpenInstagramIntent(Context context) {
        String INSTA_URL = "https://www.instagram.com/samplebank";
        try {
            Intent instaIntent = new Intent(Intent.ACTION_VIEW);
            context.getPackageManager().getPackageInfo("com.instagram.android", 0);
            instaIntent.setData(Uri.parse(INSTA_URL));
            return instaIntent;
        } catch (Exception e) {
            if (isGoogleServicesAvailable(context) == ConnectionResult.SUCCESS) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android"));
            }
            return openBrowserUrl(context, INSTA_URL);
        }
    }

    /**
     * The same app, then store, then browser fallback, using a fixed company URL.
     */
    private static Intent getOpenLinkedInIntent(Context context) {
        String LINKEDIN_URL = "https://www.linkedin.com/company/sample-bank";
        try {
            Intent linkedInIntent = new Intent(Intent.ACTION_VIEW);
            context.getPackageManager().getPackageInfo("com.linkedin.android", 0);
            linkedInIntent.setData(Uri.parse(LINKEDIN_URL));
            return linkedInIntent;
        } catch (Exception e) {
            if (isGoogleServicesAvailable(context) == ConnectionResult.SUCCESS) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.linkedin.android"));
            }
            return openBrowserUrl(context, LINKEDIN_URL);
        }
    }

    /**
     * Store page for the Facebook app, reached both from the getOpenFacebookIntent fallback and
     * from the footer click handler's catch.
     */
    public static Intent getOpenMarketFacebookIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.katana"));
    }

    /**
     * The category list must be built before the adapter is created, because the adapter keeps
     * that list reference. setHasFixedSize tells the RecyclerView that its own size does not
     * change with the adapter contents.
     */
    private void setupViews(View view) {
        createCategoryList(BaseTemplate.getApplicationContext().getMainMenuEntries());
        recyclerView = view.findViewById(R.id.menu_recycle_list_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new PageMenuRecyclerViewAdapter(categoryMenuEntryList);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Sends the parent label under TITLE_KEY and the sub-entries under SUB_MENU_KEY to the
     * navigation registered as "SubPageMenuController". The cast requires the list to really be an
     * ArrayList, or a ClassCastException is thrown before navigation starts.
     */
    private static void showSubPageMenu(String parentLabel, List<SubMenuEntry> subMenuEntries) {
        NavigationRequest navigationRequest = new NavigationRequest(OriginalCDNTemplate.getConsumedNavigation("SubPageMenuController"));
        navigationRequest.getParameters().putString("TITLE_KEY", parentLabel);
        navigationRequest.getParameters().putParcelableArrayList("SUB_MENU_KEY", (ArrayList<? extends Parcelable>) subMenuEntries);
        // subscribe() is what triggers the navigation here; the returned Subscription is not kept.
        BasePlugin.getPluginContext().navigateTo(navigationRequest).subscribe();
    }

    /**
     * Groups entries into categories by runs of equal consecutive category names, so the input
     * order decides the grouping. For example, categories A, A, B, A give three groups: A(2),
     * B(1), A(1). Entries with a null category are dropped, and so are hidden entries; the hidden
     * submenus of the listed entries leave those entries' own lists. An empty input gives an empty
     * list.
     */
    public void createCategoryList(List<MenuEntry> menuEntries) {
        categoryMenuEntryList = new ArrayList<>();
        CategoryMenuEntry categoryMenuEntry = null;
        // The first entry with a non-null category differs from this starting value, so it opens
        // the first group.
        String currentMenuEntry = "";
        for (MenuEntry menuEntry : menuEntries) {
            if (menuEntry.getmCategory() != null) {
                if (!menuEntry.getmCategory().equals(currentMenuEntry)) {
                    if (categoryMenuEntry != null) {
                        categoryMenuEntryList.add(categoryMenuEntry);
                    }
                    categoryMenuEntry = new CategoryMenuEntry();
                    categoryMenuEntry.setMenuEntryList(new ArrayList<MenuEntry>());
                    categoryMenuEntry.setName(menuEntry.getmCategory());
                    currentMenuEntry = menuEntry.getmCategory();
                    categoryMenuEntry.getMenuEntryList().add(menuEntry);
                } else {
                    // This is a continuation of the current run, so the entry joins the group
                    // opened by an earlier entry with the same name.
                    categoryMenuEntry.getMenuEntryList().add(menuEntry);
                }
            }
        }
        if (categoryMenuEntry != null) {
            categoryMenuEntryList.add(categoryMenuEntry);
        }
        // Hidden-entry filtering runs only after all groups are committed, so it cannot change how
        // the runs were split.
        for (CategoryMenuEntry category : categoryMenuEntryList) {
            MenuEntryHelper.excludeHiddenEntries(category.getMenuEntryList());
        }
    }

    /**
     * This page keeps the tab bar visible, hides the toolbar, and returns no header title.
     */
    @Override
    public boolean showTabbar() {
        return true;
    }

    @Override
    public boolean showToolBar() {
        return false;
    }

    @Override
    public String getHeaderTitle() {
        return null;
    }

    /**
     * Left empty because row clicks are handled by the listeners that the adapters attach in
     * onBindViewHolder.
     */
    @Override
    public void onItemClick(ListItem item, View view) {
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Builds the list only once the inflated view exists, since setupViews looks up
        // menu_recycle_list_view inside it.
        setupViews(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.view_menu, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so an unauthenticated user is sent to the dashboard entry each
        // time this menu comes back into view.
        if (!OriginalCDNTemplate.istAuth()) {
            BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnNewDashboard");
        }
    }

    /**
     * Pops a sub-menu on top of this menu, then scrolls back to the first row. For example, with a
     * back stack of [X, SubPageMenuController] the size is 2, index 1 matches, and it is popped.
     * The null-name check skips unnamed entries. recyclerView is only assigned in setupViews, so
     * this must run after the view is created.
     */
    public void initListToTop() {
        if (getFragmentManager() != null) {
            int size = getFragmentManager().getBackStackEntryCount();
            if (size > 0) {
                if (getFragmentManager().getBackStackEntryAt(size - 1).getName() != null
                        && getFragmentManager().getBackStackEntryAt(size - 1).getName().equals("SubPageMenuController")) {
                    getFragmentManager().popBackStackImmediate();
                }
            }
        }
        // Scrolling happens whether or not a sub-menu was popped.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public Observable<ActionResult> onBackPressed() {
        // The back press goes to the plugin navigation as BACK_TO_SCREEN_AND_POP, and the
        // resulting observable is returned to the caller.
        return BasePlugin.getPluginContext().navigateTo(NavigationRequest.BACK_TO_SCREEN_AND_POP);
    }

    /**
     * The footer views carry these constants' ordinals as tags, so reordering the constants
     * changes the tag values.
     */
    public enum TYPE_SOCIAL_NETWORK {
        FACEBOOK,
        TWITTER,
        LINKEDIN,
        YOUTUBE,
        INSTAGRAM
    }

    /**
     * Binds one category's entries inside a category row. It is an inner class so it can call the
     * controller's getLocalIconIfPossible and fragment methods.
     */
    public class CategorieMenuRecyclerViewAdapter extends RecyclerView.Adapter<CategorieMenuRecyclerViewAdapter.MyViewHolder> {
        private List<MenuEntry> mDataset;

        private class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public ImageView imageView;
            public View separatorView;
            public ImageView nextImageView;

            public MyViewHolder(View view) {
                super(view);
                textView = (TextView) view.findViewById(R.id.menu_item_text);
                imageView = (ImageView) view.findViewById(R.id.menu_item_icon);
                separatorView = view.findViewById(R.id.menu_item_separator);
                nextImageView = (ImageView) view.findViewById(R.id.menu_item_fleche_icon);
                // The arrow starts hidden for every row; onBindViewHolder shows it only for
                // entries that open a sub-menu.
                nextImageView.setVisibility(View.GONE);
            }
        }

        public CategorieMenuRecyclerViewAdapter(List<MenuEntry> myDataset) {
            mDataset = myDataset;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_detail_menu, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.textView.setText(mDataset.get(position).getLabel());

            // The icon from local resources wins; the remote bitmap from TabDrawableUtils is used
            // only when no local drawable is found.
            Drawable logoDrawable = getLocalIconIfPossible(mDataset.get(position));
            if (logoDrawable != null) {
                holder.imageView.setImageDrawable(logoDrawable);
            } else {
                holder.imageView.setImageBitmap(TabDrawableUtils.getMenuEntryRemoteImage(mDataset.get(position)));
            }

            // The first entry of each category hides its separator, so no line is drawn directly
            // under the category title.
            if (position == 0) {
                holder.separatorView.setVisibility(View.GONE);
            }

            // An entry opens a sub-menu only when getTabs() is 0 and it has at least one
            // sub-entry. For example, tabs 0 with three sub-entries shows the arrow and the sub
            // page, while tabs 0 with an empty list, or tabs 2, falls through to a simulated menu
            // click.
            if (mDataset.get(position).getTabs() == 0
                    && mDataset.get(position).getSubMenuEntries() != null && mDataset.get(position).getSubMenuEntries().size() > 0) {
                holder.nextImageView.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubPageMenu(mDataset.get(position).getLabel(), mDataset.get(position).getSubMenuEntries());
                    }
                });
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle params = new Bundle();
                        // Hands the entry's identifier to the plugin context, which handles it as
                        // if that menu item had been clicked.
                        BasePlugin.getPluginContext().simulateClickOnMenuItem(mDataset.get(position).getIdentifier());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

    }

    /**
     * Lays out one row per category followed by a single footer row placed at position
     * mDataset.size().
     */
    public class PageMenuRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<CategoryMenuEntry> mDataset;

        /**
         * The default getItemViewType of RecyclerView.Adapter returns 0, so category rows are type
         * 0 and cannot clash with this footer type of 1.
         */
        private int FOOTER_VIEW = 1;

        private class MyViewHolder extends RecyclerView.ViewHolder {
            private RecyclerView.LayoutManager layoutManager;
            private RecyclerView.Adapter mAdapter;

            public RecyclerView recyclerView;
            public TextView textView;

            public MyViewHolder(View view) {
                super(view);
                textView = (TextView) view.findViewById(R.id.text_categorie_item);
                recyclerView = view.findViewById(R.id.categorie_recycler_list_view);
            }
        }

        private class MyFooterViewHolder extends RecyclerView.ViewHolder {
            public ConstraintLayout facebookImageView;
            public ConstraintLayout twitterImageView;
            public ImageView linkedinImageView;
            public ImageView youtubeImageView;
            public ImageView instaImageView;

            public MyFooterViewHolder(View view) {
                super(view);
                facebookImageView = (ConstraintLayout) view.findViewById(R.id.view_facebook);
                twitterImageView = (ConstraintLayout) view.findViewById(R.id.view_twitter);
                linkedinImageView = (ImageView) view.findViewById(R.id.menu_item_linkedin_icon);
                youtubeImageView = (ImageView) view.findViewById(R.id.menu_item_youtube_icon);
                instaImageView = (ImageView) view.findViewById(R.id.menu_item_insta_icon);
                // Tags are set once, when the holder is created, as the Integer ordinals of
                // TYPE_SOCIAL_NETWORK; each click handler checks that its tag is not null before
                // acting.
                facebookImageView.setTag(TYPE_SOCIAL_NETWORK.FACEBOOK.ordinal());
                twitterImageView.setTag(TYPE_SOCIAL_NETWORK.TWITTER.ordinal());
                linkedinImageView.setTag(TYPE_SOCIAL_NETWORK.LINKEDIN.ordinal());
                youtubeImageView.setTag(TYPE_SOCIAL_NETWORK.YOUTUBE.ordinal());
                instaImageView.setTag(TYPE_SOCIAL_NETWORK.INSTAGRAM.ordinal());
            }
        }

        public PageMenuRecyclerViewAdapter(List<CategoryMenuEntry> myDataset) {
            mDataset = myDataset;
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 categories, positions 0 to 2 are category rows and position 3 equals the
            // size, so it is the footer.
            if (position == mDataset.size()) {
                return FOOTER_VIEW;
            }
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == FOOTER_VIEW) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_item_nous_suivre_menu, parent, false);
                return new MyFooterViewHolder(view);
            }
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_categorie_menu, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof MyViewHolder) {
                MyViewHolder categorieHolder = (MyViewHolder) holder;
                categorieHolder.textView.setText(mDataset.get(position).getName());

                // Each bind creates a fresh layout manager and inner adapter from this row's
                // category, so a recycled row shows the new category's entries instead of the
                // previous ones.
                categorieHolder.recyclerView.setHasFixedSize(true);
                categorieHolder.layoutManager = new LinearLayoutManager(getContext());
                categorieHolder.recyclerView.setLayoutManager(categorieHolder.layoutManager);
                categorieHolder.mAdapter = new CategorieMenuRecyclerViewAdapter(mDataset.get(position).getMenuEntryList());
                categorieHolder.recyclerView.setAdapter(categorieHolder.mAdapter);
            } else if (holder instanceof MyFooterViewHolder) {
                MyFooterViewHolder footerHolder = (MyFooterViewHolder) holder;
                footerHolder.facebookImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The analytics event is logged before the tag check, so it is recorded
                        // even when no intent is started.
                        FlurryAgent.logEvent(getContext().getString(R.string.flurry_nous_suivre_facebook));
                        if (v.getTag() != null) {
                            try {
                                Bundle extras = new Bundle();
                                // The tag is turned back into an int by concatenating it with a
                                // string and parsing the result; a failure here, or in
                                // startActivity, lands in the catch below.
                                extras.putInt("TYPE_SOCIAL_NETWORK", Integer.parseInt("" + v.getTag()));
                                startActivity(getOpenFacebookIntent(getContext()));
                            } catch (Exception e) {
                                // When starting the intent fails, the store page is tried if Play
                                // services reports SUCCESS, and a failure there is ignored.
                                if (isGoogleServicesAvailable(getContext()) == ConnectionResult.SUCCESS) {
                                    try {
                                        startActivity(getOpenMarketFacebookIntent(getContext()));
                                    } catch (Exception e1) {

                                    }
                                } else {
                                    String FACEBOOK_URL = OriginalCDNTemplate.getConfiguration("urlFacebook");
                                    openBrowserUrl(getContext(), FACEBOOK_URL);
                                }

                            }
                        }

                    }
                });
                footerHolder.twitterImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlurryAgent.logEvent(getContext().getString(R.string.flurry_nous_suivre_twitter));
                        if (v.getTag() != null) {
                            Bundle extras = new Bundle();
                            extras.putInt("TYPE_SOCIAL_NETWORK", Integer.parseInt("" + v.getTag()));
                            // The intent comes from getOpenTwitterIntent, which has already chosen
                            // between the app, the store and the browser.
                            startActivity(getOpenTwitterIntent(getContext()));
                        }
                    }
                });
                footerHolder.linkedinImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlurryAgent.logEvent(getContext().getString(R.string.flurry_nous_suivre_linkedin));
                        if (v.getTag() != null) {
                            Bundle extras = new Bundle();
                            extras.putInt("TYPE_SOCIAL_NETWORK", Integer.parseInt("" + v.getTag()));
                            // Uses the LinkedIn builder's own app, then store, then browser
                            // choice; there is no local catch around startActivity here.
                            startActivity(getOpenLinkedInIntent(getContext()));
                        }
                    }
                });
                footerHolder.youtubeImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlurryAgent.logEvent(getContext().getString(R.string.flurry_nous_suivre_youtube));
                        if (v.getTag() != null) {
                            Bundle extras = new Bundle();
                            extras.putInt("TYPE_SOCIAL_NETWORK", Integer.parseInt("" + v.getTag()));
                            // Same pattern as the other footer buttons: log the event, check the
                            // tag, then start the YouTube intent.
                            startActivity(getOpenYoutubeIntent(getContext()));
                        }
                    }
                });
                footerHolder.instaImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlurryAgent.logEvent(getContext().getString(R.string.flurry_nous_suivre_instagram));
                        if (v.getTag() != null) {
                            Bundle extras = new Bundle();
                            extras.putInt("TYPE_SOCIAL_NETWORK", Integer.parseInt("" + v.getTag()));
                            // Same pattern as the other footer buttons: log the event, check the
                            // tag, then start the Instagram intent.
                            startActivity(getOpenInstagramIntent(getContext()));
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The count adds one for the footer. With an empty list it returns 1, and position 0
            // equals size 0, so only the footer is shown.
            if (mDataset != null && mDataset.size() != 0) {
                return mDataset.size() + 1;
            }
            return 1;
        }
    }
}
