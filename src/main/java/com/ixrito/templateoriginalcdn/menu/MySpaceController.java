/*
 * Builds the "my space" profile screen: a header with the user's name and a gendered icon, a list
 * of account actions, and links for legal notices, the cookie charter and accessibility. Once the
 * view exists, setupViews binds the fixed widgets. It then calls displayAccountName, which zips
 * four profile-preference commands to fill the name and icon, and setupRecyclerView, which finds
 * the "cdnUserNav" main menu entry and passes its sub-entries to manageBiometricMenu. That method
 * may drop the biometric entry before building the adapter. The fields isMale, profilName and
 * isStrongPresent are written from command callbacks, and the adapter's click handler chains
 * several commands to decide whether the biometric entry opens or a bottom sheet is shown.
 */
package com.ixrito.templateoriginalcdn.menu;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.models.SubMenuEntry;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.composer.coreapi.utils.MiscUtil;
import com.ixrito.templateoriginalcdn.OriginalCDNTemplate;
import com.ixrito.templateoriginalcdn.Utils;
import com.ixrito.templateoriginalcdn.helpers.MiscHelper;
import com.ixrito.templateoriginalcdn.utils.TabDrawableUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func4;

public class MySpaceController extends BaseController {

    /**
     * getHeaderTitle returns its own literal and does not read this field, so changing one leaves
     * the other as it is.
     */
    public static String MY_SPACE_HEADER_TITLE = "Mon espace";
    private AppCompatTextView textViewMentionsLegales;
    private AppCompatTextView textViewCharteCookies;
    private AppCompatTextView textViewAccessibilite;
    private FloatingActionButton closeFloatingButton;
    private AppCompatTextView textNameProfil;
    private AppCompatImageView imageProfil;
    /**
     * Set from the "civilite" preference in displayAccountName; it defaults to true when a company
     * name is present and no civility is stored.
     */
    private boolean isMale;
    /**
     * Assigned only when a company name, or at least one of first and last name, is non-empty;
     * otherwise it keeps its earlier value, null at first.
     */
    private String profilName;
    /**
     * Assigned only in setupRecyclerView when the "cdnUserNav" entry has sub-entries;
     * manageBiometricMenu relies on it being set first.
     */
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Reset to false before each device check in manageBiometricMenu, and set true only when the
     * check reports "isStrongBioPresent" as "true".
     */
    private boolean isStrongPresent;

    @Override
    public boolean showTabbar() {
        return false;
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public String getHeaderTitle() {
        return "Mon espace";
    }

    @Override
    public Observable<ActionResult> onBackPressed() {
        // Back navigation is delegated to the plugin context with BACK_TO_SCREEN_AND_POP; the
        // returned observable carries the navigation result.
        return BasePlugin.getPluginContext().navigateTo(NavigationRequest.BACK_TO_SCREEN_AND_POP);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false, so the view is returned unattached for the caller to
        // add to the container.
        return inflater.inflate(com.ixrito.templateoriginalcdn.R.layout.view_profil, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // The theme-aware getColor overload exists from API 23 on, so API 22 and below use the
        // older one-argument form; both read the same grey_profil color.
        view.setBackgroundColor(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1? getResources().getColor(com.ixrito.templateoriginalcdn.R.color.grey_profil) : getResources().getColor(com.ixrito.templateoriginalcdn.R.color.grey_profil, getActivity().getTheme()));
        // setupViews must run after inflation because every widget it binds is looked up in this
        // view.
        setupViews(view);
    }

    // ==============================================================================================
    //
    // PRIVATE
    //
    // ==============================================================================================


    private void displayAccountName() {

        // zip emits only after each of the four preference commands has emitted once, so the
        // header is filled in a single pass; if any command errors, the callback never runs and
        // the name keeps the empty text set in setupViews.
        Observable.zip( getCurrentProfileUserPreference("raisonSociale"), getCurrentProfileUserPreference("civilite"), getCurrentProfileUserPreference("prenom"), getCurrentProfileUserPreference("nom"), new Func4<ActionResult, ActionResult, ActionResult, ActionResult, ActionResult>() {
            @Override
            public ActionResult call(final ActionResult actionResult1, final ActionResult actionResult2, final ActionResult actionResult3, final ActionResult actionResult4) {
                // Each result is read under the same key that was requested, so the argument order
                // maps to company name, civility, first name, last name.
                String raisonSociale = actionResult1.getData().getString("raisonSociale");
                // No company name means a person account: the icon follows the civility and the
                // name is built from first and last name.
                if(TextUtils.isEmpty(raisonSociale)) {
                    String civilite =  actionResult2.getData().getString("civilite","");
                    // An absent civility is passed as "" rather than null because of the default
                    // given to getString.
                    isMale = MiscHelper.isCiviliteMale(civilite);
                    if(isMale) {
                        imageProfil.setImageDrawable(getResources().getDrawable(com.ixrito.templateoriginalcdn.R.drawable.menu_icon_profile_man));
                    }
                    else {
                        imageProfil.setImageDrawable(getResources().getDrawable(com.ixrito.templateoriginalcdn.R.drawable.menu_icon_profile_woman));
                    }
                    if(TextUtils.isEmpty(raisonSociale)) {
                        String prenom = actionResult3.getData().getString("prenom");
                        String nom = actionResult4.getData().getString("nom");
                        if(!TextUtils.isEmpty(prenom) || !TextUtils.isEmpty(nom)) {
                            // For example prenom "Anne" and nom "Martin" give "Anne Martin"; the
                            // name is written only when at least one part is non-empty.
                            profilName = String.format("%s %s", prenom, nom);
                        }
                    }
                    else {
                        profilName = raisonSociale;
                    }
                    // Leaving the text untouched when no name was found keeps the empty string set
                    // in setupViews.
                    if(!TextUtils.isEmpty(profilName)) {
                        textNameProfil.setText(profilName);
                    }
                }
                else {
                    // A company name takes the place of the person's name, and the icon is not
                    // changed in this branch, so the image view keeps whatever image it already
                    // had.
                    profilName = raisonSociale;
                    if(!TextUtils.isEmpty(profilName)) {
                        textNameProfil.setText(profilName);
                    }
                    String civilite =  actionResult2.getData().getString("civilite", "");
                    // A missing civility defaults to male, so isMale has a value even for company
                    // accounts.
                    if(TextUtils.isEmpty(civilite)) {
                        isMale = true;
                    }
                    else {
                        isMale = MiscHelper.isCiviliteMale(civilite);
                    }
                }
                // The returned value goes only to the DefaultObserver subscription; zip just needs
                // one result per set of inputs.
                return actionResult1;
            }
        }).subscribe(new DefaultObserver<ActionResult>());
    }

    /**
     * Runs the consumed "CurrentProfileGetUserPreferencesCommand" with the preference name under
     * "key"; the caller then reads the result bundle under that same name.
     */
    private Observable<ActionResult> getCurrentProfileUserPreference(final String key) {
        CommandRequest request = new CommandRequest(OriginalCDNTemplate.getConsumedCommand("CurrentProfileGetUserPreferencesCommand"));
        request.getParameters().putString("key", key);
        return BasePlugin.getPluginContext().runCommand(request);
    }

    private Drawable getLocalIconIfPossible(final MenuEntry menuEntry) {
        // Looks up a drawable for the entry's icon string; a null result makes onBindViewHolder
        // fall back to the remote image.
        return TabDrawableUtils.getEntryDrawable(BasePlugin.getPluginContext().getApplication(), menuEntry.getStrIcon());
    }

    private Observable<ActionResult> isEnroled() {
        // Unlike the other commands here, this one is resolved through getExposedCommand and takes
        // no parameters; the adapter reads its boolean "isEnroled" result.
        CommandRequest request = new CommandRequest(OriginalCDNTemplate.getExposedCommand("OOBIsEnroledCommand"));
        return BasePlugin.getPluginContext().runCommand(request);
    }

    private boolean isEntryMenuExist(final String entryMenuIdentifier) {
        // Linear scan by identifier; a null or empty menu list, or entries without an identifier,
        // give false.
        List<MenuEntry> menuEntries = BaseTemplate.getApplicationContext().getMainMenuEntries();
        if(menuEntries != null && !menuEntries.isEmpty()) {
            for(MenuEntry menuEntry : menuEntries){
                if(menuEntry.getIdentifier() != null && menuEntry.getIdentifier().equals(entryMenuIdentifier)) return true;
            }
        }
        return false;
    }

    /**
     * Without a "cdnBiometrie" entry the adapter is set at once. With one, it is set only after
     * CheckBioAvailableOnDeviceCommand answers, so the list stays empty until then.
     */
    private void manageBiometricMenu(final List<SubMenuEntry> subMenuEntries) {
        boolean isBiometricMenuEntry = false;
        if(subMenuEntries != null) {
            for (MenuEntry submenuEntry: subMenuEntries) {
                if(submenuEntry.getIdentifier() != null && submenuEntry.getIdentifier().equals("cdnBiometrie")) {
                    isBiometricMenuEntry = true;
                    break;
                }
            }
        }

        if(isBiometricMenuEntry) {
            isStrongPresent = false;
            CommandRequest request = new CommandRequest(OriginalCDNTemplate.getConsumedCommand("CheckBioAvailableOnDeviceCommand"));
            BasePlugin.getPluginContext().runCommand(request).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                @Override
                public Observable<ActionResult> call(final ActionResult actionResult) {
                    // If the command does not succeed, no entry is removed and the full list is
                    // still shown.
                    if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                        String isBioAvailable = actionResult.getData().getString("isBioAvailable");
                        String isStrongPresentStr = actionResult.getData().getString("isStrongBioPresent");
                        isStrongPresent = "true".equals(isStrongPresentStr);
                        // The entry is kept when "isBioAvailable" is "true", or when it is "false"
                        // but strong biometrics are reported present; any other combination,
                        // including missing values, removes it. For example "false" with
                        // "isStrongBioPresent" "false" removes the entry, while "false" with
                        // "true" keeps it.
                        if(isBioAvailable !=null && isBioAvailable.equals("true")) {
                            // biometrics available: the entry stays
                        }
                        else {
                            if(isBioAvailable !=null && isBioAvailable.equals("false")
                                    && isStrongPresentStr !=null && isStrongPresentStr.equals("true")) {
                                // strong biometrics present: the entry stays
                            }
                            else {
                                // The index counts the entries before the first "cdnBiometrie":
                                // with [A, cdnBiometrie, B] the loop stops at 1 and remove(1)
                                // drops the biometric entry.
                                int itemToRemove = 0;
                                if(subMenuEntries != null) {
                                    for (MenuEntry submenuEntry : subMenuEntries) {
                                        if(submenuEntry.getIdentifier() != null && submenuEntry.getIdentifier().equals("cdnBiometrie")) break;
                                        itemToRemove++;
                                    }
                                    // remove(int) acts on the list passed in, which in
                                    // setupRecyclerView is the "cdnUserNav" entry's own sub-entry
                                    // list, so the removal stays in the main menu model.
                                    subMenuEntries.remove(itemToRemove);
                                }
                            }
                        }
                    }
                    // The adapter copies the list, so later changes to subMenuEntries do not reach
                    // the displayed rows.
                    mAdapter = new ItemProfilRecyclerViewAdapter(subMenuEntries);
                    recyclerView.setAdapter(mAdapter);
                    return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
                }
            }).subscribe(new DefaultObserver<ActionResult>());
        }
        else {
            mAdapter = new ItemProfilRecyclerViewAdapter(subMenuEntries);
            recyclerView.setAdapter(mAdapter);
        }

    }

    private void openAccessibliteView() {
        // The base URL from configuration is resolved here, and the page opens outside the app.
        MiscUtil.openExternalUrl(OriginalCDNTemplate.getConfiguration("wsBaseUrl") + "/sites/accessibilite-numerique");
    }

    private void openCharteCookiesView() {
        // The "{wsBaseUrl}" placeholder is passed unresolved in "insideUrl", unlike the
        // accessibility link, which resolves the base URL itself.
        String url = "{wsBaseUrl}" + OriginalCDNTemplate.getConfiguration("endUrlCharteCookies");
        NavigationRequest navigationRequest = new NavigationRequest(ExposedNavigationName.getUnsafeExposedNavigationName("webview/default"));
        // get(0) needs a non-empty main menu list; the first entry is attached as the request's
        // main menu entry.
        navigationRequest.setMainMenuEntry(BaseTemplate.getApplicationContext().getMainMenuEntries().get(0));
        navigationRequest.getParameters().putString("insideUrl", url);
        navigationRequest.getParameters().putString("headerTitle", "Charte cookies");
        navigationRequest.getParameters().putString("accessibilityHeaderTitle", "Charte cookies");

        // asScreen is called before the request is run through the application context's main menu
        // action.
        navigationRequest.asScreen();
        BaseTemplate.getApplicationContext().runMainMenuAction(navigationRequest).subscribe(new DefaultObserver<ActionResult>());
    }

    private void openMentionLegaleView() {
        // Same flow as openCharteCookiesView, with the legal-notices URL suffix and title.
        String url = "{wsBaseUrl}" + OriginalCDNTemplate.getConfiguration("endUrlMentionsLegales");
        NavigationRequest navigationRequest = new NavigationRequest(ExposedNavigationName.getUnsafeExposedNavigationName("webview/default"));
        navigationRequest.setMainMenuEntry(BaseTemplate.getApplicationContext().getMainMenuEntries().get(0));
        navigationRequest.getParameters().putString("insideUrl", url);
        navigationRequest.getParameters().putString("headerTitle", "Mentions légales");
        navigationRequest.getParameters().putString("accessibilityHeaderTitle", "Mentions légales");

        navigationRequest.asScreen();
        BaseTemplate.getApplicationContext().runMainMenuAction(navigationRequest).subscribe(new DefaultObserver<ActionResult>());
    }

    /**
     * Only the "cdnUserNav" main menu entry feeds the list; when it is absent or has no
     * sub-entries, recyclerView stays null and no list is set up.
     */
    private void setupRecyclerView(final View view) {
        List<MenuEntry> mainMenuEntries = BaseTemplate.getApplicationContext().getMainMenuEntries();
        MenuEntry menuEntry = null;
        if(mainMenuEntries != null) {
            for(MenuEntry mainMenuEntry : mainMenuEntries) {
                if(mainMenuEntry.getIdentifier() != null && mainMenuEntry.getIdentifier().equals("cdnUserNav")){
                    menuEntry = mainMenuEntry;
                    break;
                }
            }
        }

        if(menuEntry != null && menuEntry.getSubMenuEntries() != null) {
            recyclerView = (RecyclerView) view.findViewById(com.ixrito.templateoriginalcdn.R.id.profil_recycle_list_view);
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            // recyclerView and its layout manager must be assigned before this call because
            // manageBiometricMenu sets the adapter on it, possibly from a later callback.
            manageBiometricMenu(menuEntry.getSubMenuEntries());
        }
    }

    private void setupViews(final View view) {
        imageProfil = (AppCompatImageView) view.findViewById(com.ixrito.templateoriginalcdn.R.id.profil_image);
        textNameProfil = (AppCompatTextView) view.findViewById(com.ixrito.templateoriginalcdn.R.id.name_profil_textview);
        closeFloatingButton = (FloatingActionButton) view.findViewById(com.ixrito.templateoriginalcdn.R.id.close_floatingbutton);
        // The close button sends a simulated back-press event through the plugin context rather
        // than calling onBackPressed directly.
        closeFloatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    BasePlugin.getPluginContext().sendEvent(EventType.SIMULATE_ON_BACKPRESS_CONTROLLER.getEvent());
                }
        });
        // Cleared first so no text shows until displayAccountName writes a name; it stays empty
        // when no name is found.
        textNameProfil.setText("");

        textViewMentionsLegales = (AppCompatTextView) view.findViewById(com.ixrito.templateoriginalcdn.R.id.mention_legale_textview);

        textViewMentionsLegales.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // When the main menu defines "cdnTermOfServices", that item's action is reused
                    // through a simulated click; otherwise a webview screen is opened here.
                    if(isEntryMenuExist("cdnTermOfServices"))
                        BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnTermOfServices");
                    else
                        openMentionLegaleView();
                }
        });
        textViewCharteCookies = (AppCompatTextView) view.findViewById(com.ixrito.templateoriginalcdn.R.id.charte_cookies_textview);
        textViewCharteCookies.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Same rule with "cdnCharteCookies" for the cookie charter.
                    if(isEntryMenuExist("cdnCharteCookies"))
                        BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnCharteCookies");
                    else
                        openCharteCookiesView();
                }
        });
        textViewAccessibilite = (AppCompatTextView) view.findViewById(com.ixrito.templateoriginalcdn.R.id.accessibilite_textview);
        textViewAccessibilite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Accessibility has no menu-entry check and always opens the external URL.
                openAccessibliteView();
            }
        });
        // Both calls need the widgets found above; displayAccountName writes imageProfil and
        // textNameProfil from its callback.
        displayAccountName();
        setupRecyclerView(view);
    }

    // ==============================================================================================
    //
    // RECYCLERVIEW
    //
    // ==============================================================================================
    public class ItemProfilRecyclerViewAdapter extends RecyclerView.Adapter<ItemProfilRecyclerViewAdapter.MyViewHolder> {

        /**
         * Copy of the given sub-entries without the hidden ones; adapter positions index into this
         * list, not the menu's.
         */
        private List<SubMenuEntry> mDataset;

        // Provide a suitable constructor (depends on the kind of dataset)
        // Hidden entries are not listed; the main menu's own list keeps them.
        public ItemProfilRecyclerViewAdapter(List<SubMenuEntry> myDataset) {
            mDataset = new ArrayList<>(myDataset);
            MenuEntryHelper.excludeHiddenEntries(mDataset);
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ItemProfilRecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(com.ixrito.templateoriginalcdn.R.layout.view_item_detail_profil, parent, false);
            return new MyViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            holder.textView.setText(mDataset.get(position).getLabel());
            // The local drawable is used first; when none exists,
            // TabDrawableUtils.getMenuEntryRemoteImage supplies a bitmap.
            Drawable drawable = getLocalIconIfPossible(mDataset.get(position));
            if(drawable != null) {
                holder.imageView.setImageDrawable(drawable);
            }
            else {
                holder.imageView.setImageBitmap(TabDrawableUtils.getMenuEntryRemoteImage(mDataset.get(position)));
            }
            // A new listener is set on each bind, and the click reads the entry at the position
            // given to that bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    String identifier = mDataset.get(position).getIdentifier();

                    // The biometric entry goes through device checks before it opens; any other
                    // entry opens directly through a simulated click on its identifier.
                    if(identifier != null && identifier.equals("cdnBiometrie")) {
                        CommandRequest request = new CommandRequest(OriginalCDNTemplate.getConsumedCommand("CheckBioAvailableOnDeviceCommand"));
                        BasePlugin.getPluginContext().runCommand(request).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                            @Override
                            public Observable<ActionResult> call(final ActionResult actionResult) {
                                // When this first check does not succeed, nothing is shown and the
                                // entry does not open.
                                if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                                    actionResult.getData().getString("isBioAvailable");
                                    String isStrongPresentStr = actionResult.getData().getString("isStrongBioPresent");
                                    // When strong biometrics are present, the configuration bottom
                                    // sheet is shown instead of opening the entry.
                                    if(isStrongPresentStr !=null && isStrongPresentStr.equals("true")) {
                                        Utils.showBioConfigurationBottomSheetDialog(getActivity());
                                    }
                                    else {
                                        // Without strong biometrics, device enrolment is checked
                                        // next; "isEnroledDevice" equal to "true" opens the entry.
                                        CommandRequest request = new CommandRequest(OriginalCDNTemplate.getConsumedCommand("CheckEnrolementBioDeviceCommand"));
                                        BasePlugin.getPluginContext().runCommand(request).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                                            @Override
                                            public Observable<ActionResult> call(final ActionResult actionResult) {
                                                if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                                                    String isEnroledDevice = actionResult.getData().getString("isEnroledDevice");
                                                    if(isEnroledDevice !=null && isEnroledDevice.equals("true")) {
                                                        BasePlugin.getPluginContext().simulateClickOnMenuItem(mDataset.get(position).getIdentifier());

                                                    }
                                                    else {
                                                        // A device not enrolled falls back to the exposed
                                                        // enrolment check: true opens the entry, false shows
                                                        // showBioVpassBottomSheetDialog.
                                                        isEnroled().flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                                                            @Override
                                                            public Observable<ActionResult> call(final ActionResult actionResult) {
                                                                // A missing "isEnroled" value reads as false, so an
                                                                // empty result shows the bottom sheet.
                                                                boolean isEnroled = actionResult.getData().getBoolean("isEnroled", false);
                                                                if(isEnroled) {
                                                                    BasePlugin.getPluginContext().simulateClickOnMenuItem(mDataset.get(position).getIdentifier());
                                                                }
                                                                else {
                                                                    Utils.showBioVpassBottomSheetDialog(getActivity());
                                                                }
                                                                return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
                                                            }
                                                        }).subscribe(new DefaultObserver<ActionResult>());
                                                    }
                                                }
                                                // A failed enrolment command ends the chain with no
                                                // dialog and no navigation.
                                                return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
                                            }
                                        }).subscribe(new DefaultObserver<ActionResult>());
                                    }
                                }
                                return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
                            }
                        }).subscribe(new DefaultObserver<ActionResult>());

                    }
                    else {
                        BasePlugin.getPluginContext().simulateClickOnMenuItem( mDataset.get(position).getIdentifier());
                    }


                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts the filtered copy, so hidden entries never get a row.
            return mDataset.size();
        }

        /**
         * Holds the text and two image views found in view_item_detail_profil; onBindViewHolder
         * sets only textView and imageView.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public ImageView imageView;
            public ImageView nextImageView;

            public MyViewHolder(View v) {
                super(v);
                textView = (TextView) v.findViewById(com.ixrito.templateoriginalcdn.R.id.menu_item_text);
                imageView = (ImageView) v.findViewById(com.ixrito.templateoriginalcdn.R.id.menu_item_icon);
                nextImageView = (ImageView) v.findViewById(com.ixrito.templateoriginalcdn.R.id.menu_item_fleche_icon);
            }
        }

    }

}
