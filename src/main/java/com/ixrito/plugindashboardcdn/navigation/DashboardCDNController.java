/*
 * Home dashboard controller that picks one of two layouts from the "environment" configuration and
 * wires its carousel and buttons to menu items, commands and navigations through the shared plugin
 * context. onViewCreated drives the flow: it stores the view and a Handler, sets up the carousel
 * and buttons, shows the account greeting, may run the tutorial, replays any pending action
 * carried by the launching intent's extras, and sends a migration event. mView, handler,
 * rootLayout, adView and carouselPage are shared by the helpers, so the helpers that use the view
 * assume onViewCreated has already run. Pending intent extras are removed once they are acted on,
 * so a later read of the same intent does not repeat the action.
 */
package com.ixrito.plugindashboardcdn.navigation;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixrito.composer.coreapi.ActionRequest;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.adapters.ActionRequestAdapter;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.WearPayload;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedNavigationName;
import com.ixrito.composer.coreapi.views.AdView;
import com.ixrito.composer.coreapi.views.utils.FontUtils;
import com.ixrito.plugindashboardcdn.CarouselHelper;
import com.ixrito.plugindashboardcdn.DashboardCDNHelper;
import com.ixrito.plugindashboardcdn.DashboardCdnPlugin;
import com.ixrito.plugindashboardcdn.R;
import com.ixrito.plugindashboardcdn.carousel.CarouselView;
import com.ixrito.plugindashboardcdn.carousel.OnMenuHomeListener;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as listener for the carousel's menu buttons, its page changes and the dashboard's button
 * clicks.
 */
public class DashboardCDNController extends BaseController implements OnMenuHomeListener, View.OnClickListener, CarouselView.PageChangeListener {

    /**
     * Intent extra keys read by checkForPendinActionsToExecute; TRANSACTION_ID, SEA_ID and
     * ACTION_PATH are also reused as parameter names on outgoing requests.
     */
    public static final String JSON_WEAR_PAYLOAD = "jsonWearPayload";

    public static final String NB_PENDING_TRANSACTIONS = "nbPendingTransactions";
    public static final String SEA_ID = "seaId";
    public static final String TRANSACTION_ID = "transactionId";
    public static final String ACTION_PATH = "action_path";
    /**
     * Delay in milliseconds before a pending wear payload is executed, posted on handler and
     * cancelled in onDestroyView.
     */
    public static final int DELAY_MILLIS = 1000;

    /**
     * Identifier passed to every AdView this controller creates.
     */
    public static final String AD_VIEW_POPUP_IDENTIFIER = "AD_VIEW_CONTEXTUAL_MENU_IDENTIFIER";

    /**
     * Image names passed under "images" to ShowTutorialCommand, chosen by isPripro().
     */
    private final String[] propriTutorialImages = {"new_tuto_home_propri_ecran1"};
    private final String[] entTutorialImages = {"new_tuto_home_propri_ecran1"};

    private LinearLayout rootLayout;

    private View mView;
    private AdView adView;
    private Handler handler;
    /**
     * Last carousel page reported through onPageChanged; it outlives the view so a recreated view
     * reopens on that page.
     */
    private int carouselPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout depends on isPripro(), and setupButtons looks up different button ids to
        // match.
        return inflater.inflate(isPripro() ? R.layout.fragment_cdn_dashboard : R.layout.fragment_cdn_dashboard_ent, container, false);
    }

    @Override
    public void onPageChanged(int page) {
        // Stored so that setupCarouselView can restore the page when the view is rebuilt on this
        // same controller.
        carouselPage = page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mView = view;
        // A fresh Handler per view; onDestroyView clears it so delayed work from this view never
        // runs after the view is gone.
        handler = new Handler();
        setupCarouselView();
        setupButtons(mView);
        // Looked up on the activity, not the fragment view, because showAdViewPopup searches the
        // enclosing root for an existing dashboard ad view.
        rootLayout = getActivity().findViewById(R.id.menuHome_root);
        FontUtils.applyCustomFont(mView, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
        showDashboard();
        showDashboardTutorialIfNeeded();
        // Must run after handler is created, since the wear branch posts a delayed task on it.
        checkForPendinActionsToExecute();
        sendMigrateUserDatasOnFirstUpgrade();

    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            // A null token removes every pending callback and message, including a wear action
            // still waiting out DELAY_MILLIS.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    public Observable<ActionResult> showListProfiles() {
        // asRoot makes the profile list the root of the navigation stack rather than a pushed
        // screen.
        NavigationRequest nav = new NavigationRequest(DashboardCdnPlugin.getConsumedNavigation("ListProfilesCDNController")).asRoot();
        return BasePlugin.getPluginContext().navigateTo(nav);
    }

    private void setupCarouselView() {
        CarouselView carouselView = mView.findViewById(R.id.home_menuBar);
        carouselView.setListener(this);
        carouselView.setPageChangeListener(this);
        carouselView.setPripro(isPripro());
        // Page 0 is the carousel's starting page, so a restore is only requested for a later page.
        if (carouselPage != 0) {
            carouselView.setPage(carouselPage);
        }
        // Called after any setPage so the indicator reflects the restored page.
        carouselView.updatePositionIndicator();
    }

    /**
     * Each lookup is null-checked because the two layouts hold different buttons; the pripro
     * branch wires the solde, conseiller and dashboard views, and the other branch wires the
     * compte, NDF and à-valider buttons.
     */
    private void setupButtons(View view) {
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        View btVirements = view.findViewById(R.id.virement_view);
        if (btVirements != null) {
            btVirements.setOnClickListener(this);
        }
        if (isPripro()) {
            View btSolde = view.findViewById(R.id.solde_view);
            if (btSolde != null) {
                btSolde.setOnClickListener(this);
            }
            View btConseiller = view.findViewById(R.id.conseiller_view);
            if (btConseiller != null) {
                btConseiller.setOnClickListener(this);
            }
            View btDashboard = view.findViewById(R.id.dashboard_view);
            if (btDashboard != null) {
                btDashboard.setOnClickListener(this);
            }
        } else {
            Button btComptes = view.findViewById(R.id.home_bt_compte);
            if (btComptes != null) {
                btComptes.setOnClickListener(this);
            }
            // Scales the accounts icon to 85% of its intrinsic size; the validate icon below keeps
            // 100%.
            changeDrawableSize(btComptes, R.drawable.picto_comptes, 0.85);

            Button btNDF = view.findViewById(R.id.home_bt_ndf);
            if (btNDF != null) {
                btNDF.setOnClickListener(this);
            }
            Button btAValider = view.findViewById(R.id.home_bt_avalider);
            if (btAValider != null) {
                btAValider.setOnClickListener(this);
            }
            changeDrawableSize(btAValider, R.drawable.picto_avalider, 1.0);
        }
    }

    @Override
    public String getHeaderTitle() {
        // An empty title leaves the toolbar without header text on the dashboard.
        return "";
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public boolean showTabbar() {
        return true;
    }

    /**
     * Resolves the user type and, for any type other than CLIENT_INCONNU, builds the ad view and
     * then asks showAdViewPopup to fill the banner; errors are only logged.
     */
    public void displayBanner() {
        DashboardCDNHelper.getUserType().subscribe(userType -> {

            CdnLog.d("DashboardCDNController", "** User is " + userType.name());

            if (userType != DashboardCDNHelper.UserType.CLIENT_INCONNU) {
                setupAdView();
                showAdViewPopup();
            }

        }, err -> CdnLog.d("DashboardCDNController", "displayBanner() - " + err.getMessage(), err));
    }

    /**
     * Branches on the number of profile ids: exactly one means the current profile is checked for
     * being the initial one, and any other count, including zero, opens the profile list as root.
     */
    public void checkIfMultiProfileActive() {
        CommandRequest cmdReq = new CommandRequest(DashboardCdnPlugin.getConsumedCommand("GetAllIdProfilesCommand"));
        BasePlugin.getPluginContext().runCommand(cmdReq).flatMap(result -> {
            if (result.getData().getIntegerArrayList("profiles").size() == 1) {
                return checkIfCurrentProfileIsInitial();
            } else {
                return showListProfiles();
            }

        }).subscribe(new DefaultObserver<>());
    }

    /**
     * Reads the "isInitialProfile" preference of the current profile; Boolean.parseBoolean yields
     * true only for "true" in any letter case, so a missing or other value opens the profile list.
     * Any non-SUCCEED state falls back to showing the dashboard and reporting success.
     */
    private Observable<ActionResult> checkIfCurrentProfileIsInitial() {
        CommandRequest cmdReq = new CommandRequest(DashboardCdnPlugin.getConsumedCommand("CurrentProfileGetUserPreferencesCommand"));
        cmdReq.getParameters().putString("key", "isInitialProfile");
        return BasePlugin.getPluginContext().runCommand(cmdReq).flatMap((ActionResult result) -> {

            switch (result.getState()) {

                case SUCCEED:
                    boolean isInitialProfile = Boolean.parseBoolean(result.getData().getString("isInitialProfile"));
                    if (isInitialProfile) {
                        showDashboard();
                        return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));

                    } else {
                        return showListProfiles();
                    }
                default:
                    showDashboard();
                    return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
            }
        });

    }

    private void sendMigrateUserDatasOnFirstUpgrade() {

        // The event's info is cleared before sending so it goes out without stale data. It is sent
        // on every onViewCreated call.
        Event migrateEvent = EventType.ON_MIGRATE_USER_PROFILE_DATA.getEvent();
        migrateEvent.clearInfo();
        BasePlugin.getPluginContext().sendEvent(migrateEvent);
    }

    private void showDashboard() {
        // Makes the inflated view visible, then refreshes the greeting from the current profile's
        // preferences.
        mView.setVisibility(View.VISIBLE);
        hideDebugAddAccountIfNeeded(mView);
        displayAccountName();
    }

    private void setupAdView() {
        // The text background color is resolved from resources before the ad view is built and the
        // banner ImageView is filled.
        adView = new AdView(getContext(), AD_VIEW_POPUP_IDENTIFIER, ContextCompat.getColor(getContext(), R.color.adview_text_background_color));

        ImageView adImageView = mView.findViewById(R.id.banner_container);
        adView.requestAdAndInsertInImageView(adImageView);

    }

    /**
     * Requests an ad into the banner when no dashboard ad view is already present.
     */
    private void showAdViewPopup() {
        View selectedProfileAdView = rootLayout.findViewById(R.id.dashboardAdView);
        // adView is only non-null after setupAdView, so the request is skipped until displayBanner
        // has built it.
        if (selectedProfileAdView == null && adView != null) {

            ImageView adViewImageView = mView.findViewById(R.id.banner_container);
            adView.requestAdAndInsertInImageView(adViewImageView);
        }
    }

    private void displayAccountName() {

        // zip waits until all four preference lookups have emitted once, then builds the greeting
        // in a single pass. A non-empty raisonSociale wins and uses the enterprise welcome string;
        // otherwise civility, first name and last name fill the personal string as long as at
        // least one of them is non-empty. For example, raisonSociale "" and nom "Martin" with the
        // others empty still show the personal greeting, while all four empty leave the text view
        // untouched.
        Observable.zip(getCurrentProfileUserPreference("raisonSociale"), getCurrentProfileUserPreference("civilite"), getCurrentProfileUserPreference("prenom"), getCurrentProfileUserPreference("nom"), (result1, result2, result3, result4) -> {
            String accountNameText = "";
            String raisonsociale = result1.getData().getString("raisonSociale");
            if (TextUtils.isEmpty(raisonsociale)) {
                // The raw civility code is converted by DashboardCDNHelper.getCivility, with "" as
                // the default when the key is absent.
                String civilite = DashboardCDNHelper.getCivility(result2.getData().getString("civilite", ""));
                String prenom = result3.getData().getString("prenom");
                String nom = result4.getData().getString("nom");
                if (!TextUtils.isEmpty(civilite) || !TextUtils.isEmpty(prenom) || !TextUtils.isEmpty(nom)) {
                    accountNameText = getContext().getResources().getString(R.string.dashboard_welcome, civilite, prenom, nom);
                }
            } else {
                accountNameText = getContext().getResources().getString(R.string.dashboard_welcome_ent, raisonsociale);
            }
            if (!TextUtils.isEmpty(accountNameText)) {
                TextView accountName = mView.findViewById(R.id.home_txt_compte);
                accountName.setText(accountNameText);
                accountName.setVisibility(View.VISIBLE);
            }
            // The combined value only completes the stream; the greeting is already set as a side
            // effect.
            return result1;
        }).subscribe(new DefaultObserver<>());
    }

    private void hideDebugAddAccountIfNeeded(View mView) {
    }

    /**
     * Each call issues its own CurrentProfileGetUserPreferencesCommand for one key, and the result
     * carries the value under that same key.
     */
    private Observable<ActionResult> getCurrentProfileUserPreference(String key) {
        CommandRequest cmdReq = new CommandRequest(DashboardCdnPlugin.getConsumedCommand("CurrentProfileGetUserPreferencesCommand"));
        cmdReq.getParameters().putString("key", key);
        return BasePlugin.getPluginContext().runCommand(cmdReq);
    }

    /**
     * The extras are checked in priority order: a wear payload first, then a pending-transactions
     * count, then a sea id plus transaction id pair, and at most one of these runs. Both
     * transaction branches are skipped in multiprofile mode. getInt returns 0 when the count is
     * absent, so that branch needs an explicit positive value.
     */
    private void checkForPendinActionsToExecute() {

        boolean isMultiprofile = isMultiprofile();
        Bundle extras = getActivity().getIntent().getExtras();

        if (extras != null) {

            final String jsonWearPayload = extras.getString(JSON_WEAR_PAYLOAD);
            final String seaId = extras.getString(SEA_ID, "");
            final String transactionId = extras.getString(TRANSACTION_ID, "");
            final int nbTransactionsPending = extras.getInt(NB_PENDING_TRANSACTIONS);

            // The wear action is delayed by DELAY_MILLIS, and its extra is removed from the intent
            // only after the action has been handed off.
            if (!TextUtils.isEmpty(jsonWearPayload)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // déclenche l'action en attente une fois le dashboard affiché
                        WearPayload wearPayload = createWearPayload(jsonWearPayload);
                        executePendingWearAction(wearPayload);
                        // supprime le payload Wear de l'intent
                        removePendingWearAction();
                    }

                }, DELAY_MILLIS);

            } else if (nbTransactionsPending > 0 && !isMultiprofile) {
                //navigate to PendingTransactions page
                showOOBTransactionList(true).doOnNext(clearPendingTransactionsDatasOnceConsumed()).subscribe(new DefaultObserver<>());

            } else if (!TextUtils.isEmpty(seaId) && !TextUtils.isEmpty(transactionId) && !isMultiprofile) {
                //navigate to PendingTransaction detail page
                showOOBTransactionDetail(seaId, transactionId).doOnNext(clearNotificationsDatasOnceConsumed()).subscribe(new DefaultObserver<>());
            }
        }
    }

    private Observable<ActionResult> showOOBTransactionDetail(String seaId, String transactionId) {
        NavigationRequest navigationRequest = new NavigationRequest(ConsumedNavigationName.getUnsafeConsumedNavigationName("oob/transactionDetail"));
        navigationRequest.getParameters().putString(TRANSACTION_ID, transactionId);
        navigationRequest.getParameters().putString(SEA_ID, seaId);

        // Every result of the navigation also highlights the "cdnVpass" main menu item.
        return BasePlugin.getPluginContext().navigateTo(navigationRequest).doOnNext(highlightVpass());
    }

    private Observable<ActionResult> showOOBTransactionList(boolean showDetailIfOneTransaction) {
        NavigationRequest navigationRequest = new NavigationRequest(ConsumedNavigationName.getUnsafeConsumedNavigationName("oob/transactionsList"));
        // Lets the list screen jump straight to the detail when it holds a single transaction.
        navigationRequest.getParameters().putBoolean("showDetailIfOneTransaction", showDetailIfOneTransaction);
        return BasePlugin.getPluginContext().navigateTo(navigationRequest).doOnNext(highlightVpass());
    }

    private Action1<ActionResult> highlightVpass() {
        return new Action1<ActionResult>() {
            @Override
            public void call(ActionResult actionResult) {
                // Runs as a side effect on each emitted result and does not change the result
                // itself.
                BasePlugin.getPluginContext().highlightMainMenuItem("cdnVpass");
            }
        };
    }

    /**
     * Returns null for an empty string, which executePendingWearAction treats as nothing to do.
     * ActionRequestAdapter is registered so Gson builds the ActionRequest field through it, and
     * lenient mode lets Gson accept JSON that is not strictly well-formed.
     */
    private WearPayload createWearPayload(String jsonWearPayload) {
        WearPayload wearPayload = null;
        if (!TextUtils.isEmpty(jsonWearPayload)) {
            com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
            gsonBuilder.registerTypeAdapter(ActionRequest.class, new ActionRequestAdapter());
            gsonBuilder.setLenient();
            wearPayload = gsonBuilder.create().fromJson(jsonWearPayload, WearPayload.class);
        }
        return wearPayload;
    }

    private void executePendingWearAction(WearPayload wearPayload) {
        if (wearPayload == null) {
            return;
        }
        ActionRequest actionRequest = wearPayload.getActionRequest();
        // Requests named "teldatecFeatures/root" are not executed directly; they are turned into
        // an ON_WATCH event. Command and navigation requests are tagged with the payload path
        // under ACTION_PATH and run only if the plugin context reports that it can run them. Any
        // other request type is ignored.
        if (isTeldatecFeatureActionRequest(actionRequest)) {
            // action path pour TELDATEC_FEATURES
            handleActionPath(wearPayload);
        } else if (actionRequest instanceof CommandRequest) {
            CommandRequest commandRequestOriginal = (CommandRequest) actionRequest;
            // ajouter à la commande le champ action path
            commandRequestOriginal.getParameters().putString(ACTION_PATH, wearPayload.getPath());
            PluginContext pluginContext = BasePlugin.getPluginContext();
            boolean canRun = pluginContext.canRunCommand(commandRequestOriginal);
            if (canRun) {
                BasePlugin.getPluginContext().runCommand(commandRequestOriginal).subscribe(new DefaultObserver<>());
            }
        } else if (actionRequest instanceof NavigationRequest) {

            NavigationRequest navigationRequest = (NavigationRequest) actionRequest;
            // ajouter à la navigation le champ action path
            navigationRequest.getParameters().putString(ACTION_PATH, wearPayload.getPath());
            PluginContext pluginContext = BasePlugin.getPluginContext();
            boolean canNaviguate = pluginContext.canNavigateTo(navigationRequest);
            if (canNaviguate) {
                BasePlugin.getPluginContext().navigateTo(navigationRequest).subscribe(new DefaultObserver<>());
            }
        }
    }

    private boolean isTeldatecFeatureActionRequest(ActionRequest actionRequest) {
        // Matches the exact name "teldatecFeatures/root"; a null request is not a match.
        return actionRequest != null && actionRequest.getName().equals("teldatecFeatures/root");
    }

    private void handleActionPath(WearPayload wearPayload) {
        if (wearPayload != null) {
            // The menu identifier and path travel as event info so receivers can act on the wear
            // action themselves.
            Event onWatchevent = EventType.ON_WATCH.getEvent();
            // ajoute les informations de l'action à l'évènement
            onWatchevent.withInfo("menu_identifier", wearPayload.getMenuIdentifier());
            onWatchevent.withInfo(ACTION_PATH, wearPayload.getPath());
            BasePlugin.getPluginContext().sendEvent(onWatchevent);
        }
    }

    private void removePendingWearAction() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // Removes the payload so a later check of the same intent finds no wear action.
            intent.removeExtra(JSON_WEAR_PAYLOAD);
        }
    }

    private Action1<ActionResult> clearNotificationsDatasOnceConsumed() {
        return new Action1<ActionResult>() {
            @Override
            public void call(ActionResult actionResult) {
                // Both notification ids are removed together, so a later pass cannot match a
                // half-cleared pair.
                if (getActivity().getIntent() != null) {
                    getActivity().getIntent().removeExtra(SEA_ID);
                    getActivity().getIntent().removeExtra(TRANSACTION_ID);
                }
            }
        };
    }

    private Action1<ActionResult> clearPendingTransactionsDatasOnceConsumed() {
        return new Action1<ActionResult>() {
            @Override
            public void call(ActionResult actionResult) {
                if (getActivity().getIntent() != null) {
                    getActivity().getIntent().removeExtra(NB_PENDING_TRANSACTIONS);
                }
            }
        };
    }

    /**
     * Returns the installed package's versionCode, or 0 when the package lookup throws
     * NameNotFoundException.
     */
    private int getCurrentVersionCode(PluginContext ctx) {
        int initialVersion = 0;
        try {
            initialVersion = ctx.getApplication().getPackageManager().getPackageInfo(ctx.getApplication().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return initialVersion;
    }

    private void tagEvent(String identifier) {

        CommandRequest cmdReq = new CommandRequest(DashboardCdnPlugin.getConsumedCommand("TagLogEventCommand"));
        cmdReq.getParameters().putString("identifier", identifier);

        // Both subscription and delivery use new threads, keeping the tag command off the caller's
        // thread.
        BasePlugin.getPluginContext().runCommand(cmdReq).observeOn(Schedulers.newThread()).subscribeOn(Schedulers.newThread()).subscribe(new DefaultObserver<>());
    }

    /**
     * setCompoundDrawables uses the bounds set here instead of the intrinsic ones, and the
     * drawable is placed above the text. With a 100x80 icon and a scale of 0.85, the bounds become
     * 85x68 after the int cast truncates the fractions.
     */
    private void changeDrawableSize(Button button, int drawableRes, double scaleFactor) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes);
        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * scaleFactor),
                (int) (drawable.getIntrinsicHeight() * scaleFactor));
        button.setCompoundDrawables(null, drawable, null, null);
    }


    @Override
    public void onClickMenuHomeButton(String menuIdentifier) {
        // Subscription and delivery both happen on the main thread.
        handleCarouselAction(menuIdentifier)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<>());
    }

    /**
     * "personnaliser" opens the teldatecFeatures root with pageName set. Any other identifier is
     * mapped through CarouselHelper to a menu item id and clicked if the id is non-empty, and
     * Observable.empty() then completes without emitting a result.
     */
    private Observable<ActionResult> handleCarouselAction(String menuIdentifier) {
        if ("personnaliser".equals(menuIdentifier)) {
            NavigationRequest request = new NavigationRequest(ConsumedNavigationName.getUnsafeConsumedNavigationName("teldatecFeatures/root"));
            request.getParameters().putString("pageName", menuIdentifier);
            return BasePlugin.getPluginContext().navigateTo(request);
        } else {
            String menuItemId = CarouselHelper.getMenuItemId(menuIdentifier);
            if (!TextUtils.isEmpty(menuItemId)) {
                BasePlugin.getPluginContext().simulateClickOnMenuItem(menuItemId);
            }
            return Observable.empty();
        }
    }

    @Override
    public void onClick(View v) {

        // The checks are independent ifs, so a view whose id matches several of them would trigger
        // each matching handler; both virement_view and home_bt_virements lead to the transfers
        // handler.
        if (v.getId() == R.id.home_bt_compte) {
            handleBtAccountClick();
        }

        if(v.getId() == R.id.dashboard_view) {
            handleBtNewDashboardClick();
        }

        if(v.getId() == R.id.conseiller_view) {
            handleBtAdvisorClick();
        }

        if(v.getId() == R.id.solde_view) {
            handleBtMyBalanceClick();
        }

        if (v.getId() == R.id.virement_view) {
            handleBtTransfersClick();
        }

        if (v.getId() == R.id.home_bt_virements) {
            handleBtTransfersClick();
        }

        if (v.getId() == R.id.home_bt_ndf) {
            handleBtExpensesReportClick();
        }

        if (v.getId() == R.id.home_bt_avalider) {
            handleBtValidateClick();
        }
    }

    private void handleBtAccountClick() {
        // Sends a tag event using the string resource text, then opens the accounts menu item as
        // root.
        tagEvent(getActivity().getString(R.string.flurry_consultation_comptes));
        BasePlugin.getPluginContext().simulateClickOnMenuItemAsRoot("cdnAccounts");
    }

    private void handleBtNewDashboardClick() {

        // Only the tag needs the activity, so the menu click still happens when the controller is
        // detached.
        if (getActivity() != null) {
            tagEvent(getActivity().getString(R.string.flurry_tableau_de_bord));
        }
        BasePlugin.getPluginContext().simulateClickOnMenuItemAsRoot("cdnNewDashboard");
    }

    private void handleBtAdvisorClick() {
        tagEvent(getActivity().getString(R.string.flurry_mon_conseiller));
        // Unlike the accounts and transfers buttons, the advisor, balance, expense-report and
        // validate buttons open their menu item without making it root.
        BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnAdvisor");

    }

    private void handleBtMyBalanceClick() {
        tagEvent(getActivity().getString(R.string.flurry_mon_solde));
        BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnBalance");
    }

    private void handleBtExpensesReportClick() {
        tagEvent(getActivity().getString(R.string.flurry_note_de_frais));
        BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnExpenseReports");
    }

    private void handleBtTransfersClick() {

        tagEvent(getActivity().getString(R.string.flurry_virements));

        BasePlugin.getPluginContext().simulateClickOnMenuItemAsRoot("cdnTransfers");

    }

    private void handleBtValidateClick() {
        tagEvent(getActivity().getString(R.string.flurry_a_valider));
        BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnTransferToValidate");
    }

    /**
     * The stored "NewsTutorialDisplayed" value is the versionCode at which the tutorial was last
     * shown. The tutorial is skipped only when the lookup did not fail, the value is non-empty, is
     * not "true" and parses to a number at or above the current version. For example, a stored
     * "42" hides it at version 42 but shows it at 43, and a non-numeric value throws
     * NumberFormatException, which leaves shouldShow true.
     */
    private void showDashboardTutorialIfNeeded() {
        String[] images = isPripro() ? propriTutorialImages : entTutorialImages;

        PluginContext ctx = BasePlugin.getPluginContext();
        CommandRequest cmdReq = new CommandRequest(DashboardCdnPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        cmdReq.getParameters().putString("key", "NewsTutorialDisplayed");

        ctx.runCommand(cmdReq).map(new Func1<ActionResult, ActionResult>() {
            @Override
            public ActionResult call(ActionResult actionResult) {
                int version = getCurrentVersionCode(ctx);
                boolean shouldShow = true;
                try {
                    if (actionResult.getData() != null  && !TextUtils.isEmpty(actionResult.getData().getString("NewsTutorialDisplayed")) &&
                            actionResult.getState() != ActionResult.ActionResultState.FAILED && !"true".equals(actionResult.getData().getString("NewsTutorialDisplayed"))
                            && Integer.parseInt(actionResult.getData().getString("NewsTutorialDisplayed")) >= version) {
                        shouldShow = false;
                    }
                } catch (NumberFormatException e) {

                }
                if (shouldShow) {
                    CommandRequest cmdReq = new CommandRequest(DashboardCdnPlugin.getConsumedCommand("ShowTutorialCommand"));
                    cmdReq.getParameters().putStringArray("images", images);

                    ctx.runCommand(cmdReq).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                        @Override
                        public Observable<ActionResult> call(ActionResult actionResult) {
                            // The current version is stored only after ShowTutorialCommand emits,
                            // so a tutorial that never reports back is offered again next time.
                            updateAppVersionTutorialDisplayed(ctx, version);
                            return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
                        }
                    }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(new DefaultObserver<>());
                }

                // The mapped result is always FAILED; the tutorial work is done as a side effect
                // inside map.
                return new ActionResult(ActionResult.ActionResultState.FAILED);
            }
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(new DefaultObserver<>());
    }

    private void updateAppVersionTutorialDisplayed(PluginContext ctx, int version) {
        CommandRequest cmdReq = new CommandRequest(DashboardCdnPlugin.getConsumedCommand("CurrentProfilePreferencesSetCommand"));

        Bundle bundleUpdate = new Bundle();
        // Stored as a string, which is why the check in showDashboardTutorialIfNeeded uses
        // Integer.parseInt and separately handles the literal "true".
        bundleUpdate.putString("NewsTutorialDisplayed", String.valueOf(version));
        cmdReq.getParameters().putBundle("entries", bundleUpdate);

        ctx.runCommand(cmdReq).subscribe(new DefaultObserver<>());
    }

    private Observable<ActionResult> displayConnexionWebView() {

        // Opens the web view controller on a local HTML file named by "localFileName".
        NavigationRequest req = new NavigationRequest(DashboardCdnPlugin.getConsumedNavigation("WebViewController"));
        req.getParameters().putString("localFileName", "fake_create_profile.html");

        return BasePlugin.getPluginContext().navigateTo(req);
    }

    /**
     * @return true if the shared "isMultiProfile" flag is set
     */
    private boolean isMultiprofile() {
        Object isMultiProfileObject = BasePlugin.getPluginContext().getSharedGlobalVariable("isMultiProfile");
        // A missing variable counts as false; any non-null value is cast to Boolean.
        return isMultiProfileObject != null && (Boolean) isMultiProfileObject;
    }

    /**
     * @return true if the configured environment is the pripro one
     */
    private boolean isPripro() {
        return "PRO_PRI".equals(DashboardCdnPlugin.getConfiguration("environment"));
    }

    @Override
    public Observable<ActionResult> onBackPressed() {

        // Without an "isSelectedProfileExist" shared variable the default back behavior applies;
        // otherwise back sends PERFORM_LOGOUT and reports success instead of going back.
        if (BasePlugin.getPluginContext().getSharedGlobalVariable("isSelectedProfileExist") == null) {
            return super.onBackPressed();
        }
        Event performLogout = EventType.PERFORM_LOGOUT.getEvent();
        BasePlugin.getPluginContext().sendEvent(performLogout);

        return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
    }
}
