/*
 * Main Android activity of the template: it shows the splash view and then the first controller,
 * and swaps controller fragments into the main container whenever the navigation framework calls
 * processFragmentNavigation. The steps run in a fixed order. onCreate sets the layout and a
 * keyboard layout listener. onPostCreate wires the views and registers the activity as navigation
 * delegate. onCompleted then runs displayFirstController, or defers it to onResume while the
 * activity is paused. Each navigation first passes canProcessNavigation, then tabs, highlighting,
 * toolbar and fragment transactions are updated together. Shared state includes isOnNoActionMode,
 * which mutes bottom tab bar actions during programmatic selection, currentSelectedTabMenuEntry,
 * and the plugin's shared globals "isAuth" and "isSelectedProfileExist".
 */
package com.ixrito.templateoriginalcdn;


import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.observables.BlockingObservable;
import rx.schedulers.Schedulers;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.GsonBuilder;
import com.ixrito.composer.coreapi.ActionRequest;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.adapters.ActionRequestAdapter;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.helpers.CookieHelper;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.models.SubMenuEntry;
import com.ixrito.composer.coreapi.models.WearPayload;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationDelegate;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedNavigationName;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.composer.coreapi.template.BaseMainController;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.composer.coreapi.utils.MiscUtil;
import com.ixrito.composer.coreapi.views.utils.FontUtils;
import com.ixrito.plugincdnwebview.navigation.WebViewController;
import com.ixrito.templateoriginalcdn.helpers.DrawerMenuHelper;
import com.ixrito.templateoriginalcdn.helpers.MiscHelper;
import com.ixrito.templateoriginalcdn.menu.DrawerMenuFragment;
import com.ixrito.templateoriginalcdn.menu.MySpaceController;
import com.ixrito.templateoriginalcdn.menu.PageMenuController;
import com.ixrito.templateoriginalcdn.menu.SubPageMenuController;
import com.ixrito.templateoriginalcdn.utils.TabDrawableUtils;
import com.ixrito.templateoriginalcdn.utils.TabLayoutUtils;
import com.ixrito.templateoriginalcdn.views.CDNSplashView;


import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpCookie;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import rx.Subscriber;
import rx.functions.Func1;

/**
 * MainController that handles views and wire Controller with views
 */

public class OriginalCDNMainController extends BaseMainController implements NavigationDelegate, TabLayout.OnTabSelectedListener, Observer<ActionResult> {


  /**
   * Key for the transaction identifier, read from intent extras in checkForPendinActionsToExecute
   * and onNewIntent, copied into the transaction detail navigation parameters and into the OOB
   * click event; SEA_ID below is used the same way.
   */
  public static final String TRANSACTION_ID = "transactionId";
  public static final String SEA_ID = "seaId";
  /**
   * Tagging key sent through tagEvent each time onClickCloche opens the notification panel.
   */
  public static final String FLURRY_OPEN_RING = "CLOCHE_OUVERTURE";
  private static final String TAG = "OriginalCDMainControl";
  /**
   * Identifier of the sub-menu tab that shows the contract count badge in getCustomTab and, when
   * tapped with a non-zero count, triggers the contract reset event in handleTabAction.
   */
  private static final String CDN_DEMAT_DEMANDES = "cdnDematDemandes";
  /**
   * Dashboard identifier: the first entry of tabBarIdMenu (bottom bar position 0), the menu item
   * clicked as root when a profile is already chosen, and the entry attached to
   * "dashboard/default" requests.
   */
  private static final String CDN_DASHBOARD = "cdnNewDashboard";
  /**
   * JSON Action Request extras id
   */
  public static final String JSON_WEAR_PAYLOAD = "jsonWearPayload";
  /**
   * Parameter and event info key under which the wear payload's path travels, both on dispatched
   * requests and on the ON_WATCH event.
   */
  public static final String ACTION_PATH = "action_path";
  /**
   * Integer intent extra; getInt yields 0 when it is absent, so only a positive count opens the
   * pending transaction list.
   */
  public static final String NB_PENDING_TRANSACTIONS = "nbPendingTransactions";
  /**
   * Keys of the push notification extras that openPushNotificationIntent copies into the
   * notification event; IDPROFIL must be present for that event to be sent at all.
   */
  public static final String DEEPLINK = "deeplink";
  public static final String IDPROFIL = "idProfil";
  public static final String IDMENU = "idMenu";
  /**
   * Milliseconds between splash completion and removal of the splash view, passed to
   * closeSplashScreenWithDelay from onCompleted.
   */
  public static final int DELAY = 500;
  /**
   * Milliseconds the pending wear action waits on the handler before it is parsed and executed.
   */
  public static final int DELAY_MILLIS = 1000;
  /**
   * Message.what codes posted by reflection to a feature fragment's handler: back press in
   * shouldPopTeldatecFragment, photo pick result in onActivityResult.
   */
  public static final int MESSAGE_BACK_PRESSED = 1;
  public static final int MESSAGE_BROWSE_PICK = 2;
  /**
   * Request code that onActivityResult matches to route a picked photo result to the feature's
   * camera fragment.
   */
  public static final int TELDATEC_BROWSE_PHOTO_REQUEST_CODE = 131073;
  /**
   * Request code handed to the Play services error dialog shown by checkPlayServices.
   */
  public static final int REQUEST_GOOGLE_PLAY_SERVICES = 2017;
  /**
   * Milliseconds after a navigation before the drawer is closed, unless lockDrawer(true) has set
   * mDrawerLocked.
   */
  public static final int MENU_RETRACT_DELAY = 300;
  /**
   * Size in dp of each tutorial page image; both are converted with Utils.dpToAdaptPx when the
   * pager builds a page.
   */
  public static final int WIDTH_DP = 283;
  public static final int HEIGHT_DP = 392;
  /**
   * Fragment tag for controllers added full screen by processControllerNavigationFullScreen.
   */
  private static final String INBENTA_TAG = "inbentaFragment";
  /**
   * Value stored on each tutorial ImageView under the R.string.app_name tag key.
   */
  private static final Float IGNORE = -1.0f;
  /**
   * Image name arrays for the dashboard tutorial; isPripro chooses between them, and both hold the
   * same single name.
   */
  private final String[] propriTutorialImages = {"new_tuto_home_propri_ecran1"};
  private final String[] entTutorialImages = {"new_tuto_home_propri_ecran1"};
  /**
   * Identifiers listed here get no notification event in getNotificationEvent, so navigating to
   * them never runs the blocking command.
   */
  private static List<String> whiteListIdMenuNotification;
  /**
   * Bottom tab bar identifiers in tab position order; the tab bar listener uses positions 0 to 3
   * as indexes into this list, and reloadToolBarButton and reloadAllData test membership.
   */
  private static List<String> tabBarIdMenu;

  static {
    whiteListIdMenuNotification = new ArrayList<>();
    whiteListIdMenuNotification.add("cdnAdvisor");
    whiteListIdMenuNotification.add("cdnUsefulNumbers");
    whiteListIdMenuNotification.add("cdnAgencyLocalisation");
    whiteListIdMenuNotification.add("cdnFollowUs");
    whiteListIdMenuNotification.add("cdnExpenseReports");
    whiteListIdMenuNotification.add("cdnCurrencyConverter");
    whiteListIdMenuNotification.add("cdnTermOfServices");
    whiteListIdMenuNotification.add("cdnProfiles");
    whiteListIdMenuNotification.add("cdnBackdoor");
    whiteListIdMenuNotification.add("cdnCookies");
    whiteListIdMenuNotification.add("cdnDownloadPdf");
    whiteListIdMenuNotification.add("cdnInbenta");

    // The insertion order is the tab order: dashboard 0, accounts 1, transfers 2, cards 3, menu 4,
    // matching highlighTabBarMenuItem.
    tabBarIdMenu = new ArrayList<>();
    tabBarIdMenu.add(CDN_DASHBOARD);
    tabBarIdMenu.add("cdnAccounts");
    tabBarIdMenu.add("cdnTransfers");
    tabBarIdMenu.add("cdnCartes");
    tabBarIdMenu.add("Menu");
  }

  /**
   * Sub-menu tab entry the user last tapped; showTabs colors the matching tab with it,
   * tagEventForMenuIdentifier prefers its identifier, and showTabs clears it when called with
   * isTabSelected false.
   */
  public MenuEntry currentSelectedTabMenuEntry;
  /**
   * True only while displayFirstController is running.
   */
  private boolean displayingFirstController;
  /**
   * Starts true so a splash that finishes before the first onResume defers the first controller
   * instead of showing it.
   */
  private boolean mPaused = true;
  /**
   * Set by onCompleted when the splash ends while paused; onResume then runs
   * displayFirstController once and clears it.
   */
  private boolean mPausedOnSplashFinished = false;
  private RelativeLayout mMainLayout, mMainDrawerContainer;
  private View mMainContainer, mMenuContainer;
  private ConstraintLayout mToolbarMainLayout;
  /**
   * mHandler runs on the main looper for splash removal and drawer retraction; handler is bound to
   * the thread that ran onCreate and delays the wear action. Both are created in onCreate.
   */
  private Handler mHandler, handler;
  private ImageButton mClocheButton;
  private CDNSplashView mSplashView;
  private Toolbar mToolbar;
  private ImageView mLogoCdn;
  private TextView mTitleTextView;
  private TextView mVersioningTextView;
  private FrameLayout mMainProgress;
  private TabLayout mTabLayout;
  private ImageButton mMenuButton;
  private ImageButton mLogoutButton;
  private ProgressBar mLogoutProgressBar;
  private ActionBarDrawerToggle mDrawerToggle;
  /**
   * Set by no-history navigations and by one specific menu identifier; hideInbenta consumes it to
   * decide whether a back press is needed.
   */
  private boolean mInbentaDisplayed = false;
  private FrameLayout menuFragmentDebugContainer;
  private DrawerMenuFragment mMenuFragment;
  private PageMenuController pageMenuFragment;

  private FrameLayout mySpaceLayout;
  private FrameLayout myBackLayout;
  private Snackbar snackbar;
  private RelativeLayout sliderRelativeLayout;
  private ViewPager tutorialViewPager;
  private Button tutorialNextBtn;

  /***********************************Main Tab bar feature***************************************/
  private TabLayout mMainTabBar;
  /**
   * Notification panel container; showStateCloche makes it visible and hides the main container,
   * and back presses or new navigations close it first.
   */
  private View mNotificationContainer;
  /**
   * Badge of the tab built last by getCustomTab, since each call overwrites it; handleTabAction
   * hides it after a contract reset.
   */
  private TextView notificationChip;

  /**
   * retrieve contracts number
   *
   * @return number of contracts
   */
  private String checkContracts() {
    // An empty or missing preference counts as "0", so callers can compare against "0" without
    // null checks.
    String result = DrawerMenuHelper.getPreference("nbContracts");
    if (TextUtils.isEmpty(result)) {
      return "0";
    }
    return result;
  }

  private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

  /**
   * highlight the menu item corresponding to the controller
   *
   * @param controller : controller of type BaseController
   */
  private void highlightMenuItem(BaseController controller) {
    // Three cases in priority order: a request with a main menu entry selects its bottom tab by
    // identifier, a page menu controller selects the menu tab with a dark blue background,
    // anything else only resets the colors. For example "cdnAccounts" selects tab 1, and an
    // unknown identifier falls to tab 4.
    if (controller != null && controller.getRequest() != null && controller.getRequest().getMainMenuEntry() != null) {
      String identifier = controller.getRequest().getMainMenuEntry().getIdentifier();
      CdnLog.d(TAG, "** highlightMenuItem() - HIGHLIGHT (identifier: " + identifier + " )");
      if (!TextUtils.isEmpty(identifier)) {
        // highlighTabBarMenuItem raises isOnNoActionMode, so this selection moves the highlight
        // without re-running the tab's navigation.
        highlighTabBarMenuItem(identifier);
        mMainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        mMainContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_profil));
      }
    } else if ((controller instanceof PageMenuController) || (controller instanceof SubPageMenuController)) {
      // For Tab Bar navigation, PageMenu
      highlighTabBarMenuItem("Menu");
      mMainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_blue));
      mMainContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_blue));
    } else {
      mMainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
      mMainContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_profil));
    }
  }

  /**
   * Show/hide tab list
   *
   * @param previous : previous controller
   * @param current  : current controller
   */
  public void manageTabsFromController(final BaseController previous, final BaseController current) {
    //we checked the menu entry to know if it's a tab.
    MenuEntry tappedTabBarEntry = selectTheCorrectTabIfNeeded(current);
    // A non-null entry means the current controller corresponds to a tapped sub-menu tab; it is
    // remembered so rebuilt tabs keep it colored and later tagging uses it.
    boolean previouslySelectedMenuEntryExists = tappedTabBarEntry != null ? true : false;
    //we save a tab was selected to keep the button displayed
    if (previouslySelectedMenuEntryExists)
      currentSelectedTabMenuEntry = tappedTabBarEntry;

    // Tagging uses the tapped tab's key when a tab entry exists, otherwise the current
    // controller's main menu entry key; either is skipped when null.
    if (tappedTabBarEntry == null) {
      // There is no tab selected from here
      // Tag page if current controller has a flurry identifier
      if (current.getRequest().getMainMenuEntry() != null && current.getRequest().getMainMenuEntry().getTaggingKey() != null) {
        tagEvent(current.getRequest().getMainMenuEntry().getTaggingKey());
      }
    } else {
      // Tag page if the previously selected menu entry has a flurry identifier
      if (tappedTabBarEntry.getTaggingKey() != null) {
        tagEvent(tappedTabBarEntry.getTaggingKey());
      }
    }
    // Taken together, whenever controllerContainsTabs(current) is true one of the first three
    // branches applies whatever the previous controller was, so tabs are rebuilt from the current
    // entry's sub-menu entries; only a current controller without tabs hides them.
    if (hasSameMenuIdentifer(previous, current) && controllerContainsTabs(previous)
            && controllerContainsTabs(current))
      showTabs(current.getRequest().getMainMenuEntry().getSubMenuEntries(), previouslySelectedMenuEntryExists);
    else if (!controllerContainsTabs(previous) && controllerContainsTabs(
            current))

      showTabs(current.getRequest().getMainMenuEntry().getSubMenuEntries(), previouslySelectedMenuEntryExists);
    else if (!hasSameMenuIdentifer(previous, current) && controllerContainsTabs(
            previous)
            && controllerContainsTabs(current))

      showTabs(current.getRequest().getMainMenuEntry().getSubMenuEntries(), previouslySelectedMenuEntryExists);
    else if (!controllerContainsTabs(current))

      hideTabs();
  }

  /**
   * get notification event from identifier
   *
   * @param identifier : identifier
   * @return notification event
   */
  private String getNotificationEvent(String identifier) {
    // Example: "cdnCookies" is listed, so null comes back and canProcessNavigation allows the
    // navigation at once; "cdnAccounts" is not, so the "TRANSAC_COMPTES" event is checked.
    if (whiteListIdMenuNotification.contains(identifier))
      return null;
    else
      return "TRANSAC_COMPTES";
  }

  /**
   * send notification event
   *
   * @param event : notification event as wanted in the profil
   * @return boolean true if we need block navigation
   */
  private boolean triggerNotificationEvent(final String event) {
    // A null event skips the command entirely; otherwise the command result's "blocking" boolean
    // decides.
    boolean block = false; // default false so order to not block navigation on error
    if (event != null) {
      CommandRequest triggerNotificationEventCommand = new CommandRequest(OriginalCDNTemplate.getConsumedCommand("TriggerNotificationEventCommand"));
      triggerNotificationEventCommand.getParameters().putString("event", event);
      // toBlocking().first() makes the calling thread wait for the command's first emission before
      // the navigation decision returns.
      BlockingObservable<ActionResult> blockingObservable = BasePlugin.getPluginContext().runCommand(triggerNotificationEventCommand).toBlocking();
      ActionResult actionResult = null;
      try {
        // An empty stream raises NoSuchElementException; it and a null pointer fall back to not
        // blocking so navigation continues.
        actionResult = blockingObservable.first();
      } catch (NoSuchElementException | NullPointerException e) {
        return block;
      }
      if (actionResult != null && actionResult.getData() != null)
        block = actionResult.getData().getBoolean("blocking");
    }
    return block;
  }

  /**
   * clear the secure flag of the window unless the navigation involves the page menu
   */
  public void clearSecureFlagWhenNavigate(BaseController old, BaseController
          newController, boolean secure) {
    // The secure window flag is kept when navigating to the page menu, or when leaving it with
    // secure true; every other navigation clears it. Example: page menu to accounts with secure
    // false clears the flag, with secure true keeps it.
    boolean clearSecureMode = true;
    if (old instanceof PageMenuController) {
      if (secure)
        clearSecureMode = false;
    }
    if (newController instanceof PageMenuController)
      clearSecureMode = false;
    if (clearSecureMode)
      BaseTemplate.getApplicationContext().getBaseMainController().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
  }

  /**
   * Show or hide depending on the controller or not
   *
   * @param newController : new controller
   */
  private void reloadToolBarButton(BaseController newController) {
    // Only requests with a non-empty identifier change the buttons; tab bar identifiers show the
    // my-space button and hide back, others do the reverse. Example: "cdnTransfers" shows my
    // space, "cdnSavings" shows back.
    if (newController != null && newController.getRequest() != null && newController.getRequest().getMainMenuEntry() != null) {
      String identifier = newController.getRequest().getMainMenuEntry().getIdentifier();
      if (!TextUtils.isEmpty(identifier)) {
        // Tab bar items
        if (tabBarIdMenu.contains(identifier)) {
          // Show my space as default
          mySpaceLayout.setVisibility(View.VISIBLE);
          myBackLayout.setVisibility(View.GONE);
        } else {
          mySpaceLayout.setVisibility(View.GONE);
          myBackLayout.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  /**
   * @param entry: Menu entry
   */
  private void triggerAcction(MenuEntry entry) {
    // The menu context is set before dispatching so the plugin sees which entry the action came
    // from; navigation requests go without history, command requests run, other request types and
    // null requests do nothing.
    if (entry != null) {
      BasePlugin.getPluginContext().setMenuContext(entry.getIdentifier());
      ActionRequest actionRequest = entry.getActionRequest();
      if (actionRequest != null) {
        if (actionRequest instanceof NavigationRequest)
          BasePlugin.getPluginContext().navigateToWithNoHistory((NavigationRequest) actionRequest).subscribe(new DefaultObserver<ActionResult>());
        else if (actionRequest instanceof CommandRequest)
          BasePlugin.getPluginContext().runCommand((CommandRequest) actionRequest).subscribe(new DefaultObserver<ActionResult>());
      }

    }
  }

  /**
   * method to handle tab selection
   *
   * @param tab : tab selected
   */
  private void handleTabSelection(TabLayout.Tab tab) {

    // Tabs built by showTabs carry their SubMenuEntry as tag and the view_tab layout as custom
    // view.
    MenuEntry menuEntry = (MenuEntry) tab.getTag();
    View view = tab.getCustomView().findViewById(R.id.tab_title);
    TextView tvText = (TextView) view;
    tvText.setTextColor(ContextCompat.getColor(tvText.getContext(), R.color.blue02));
    // isFirstStart is set by showTabs and cleared by onTabUnselected, so a selection arriving
    // before any tab was unselected since the last rebuild only recolors the title and skips the
    // action.
    if (!isFirstStart)
      handleTabAction(tab);


  }

  /**
   * manage tab actions if necessary
   *
   * @param tab : tab being selected again
   * @see BaseMainController#showTabs(List,boolean)
   * @see OriginalCDNMainController#handleTabSelection(TabLayout.Tab)
   */
  private void handleTabAction(TabLayout.Tab tab) {
    // Tabs without a MenuEntry tag are ignored; tagged ones go to the entry overload, also used
    // directly on reselection.
    if (tab != null && tab.getTag() instanceof MenuEntry) {
      handleTabAction((MenuEntry) tab.getTag());
    }
  }

  /**
   * manage tab actions if necessary
   *
   * @param tappedMenuEntry : tab being selected again
   * @see BaseMainController#showTabs(List,boolean)
   * @see OriginalCDNMainController#handleTabSelection(TabLayout.Tab)
   */
  private void handleTabAction(MenuEntry tappedMenuEntry) {
    if (tappedMenuEntry == null) {
      CdnLog.d(TAG, "** handleTabAction() - menu entry is null");
      return;
    }

    // Tapping the contract tab while the stored count is not "0" sends the reset event and hides
    // the badge before the tab's own action runs; with "0" only the action runs.
    if (tappedMenuEntry.getIdentifier().equals(CDN_DEMAT_DEMANDES)) {
      // Send a contract event
      if (!("0".equals(checkContracts()))) {
        sendResetNbContractsValueEvent();
        if (notificationChip != null)
          notificationChip.setVisibility(View.GONE);
      }
    }

    // Every non-null entry ends here, whether it is the contract tab or not.
    triggerAcction(tappedMenuEntry);
  }

  /*****************************Process Push notification Work**************************************/

  /**
   * the purpose of this method is to send a pushNotification event (CDNNotificationEvent)
   * using data received from the extras
   */
  private void openPushNotificationIntent() {
    // Reads the activity's current intent, so it sees whatever onNewIntent last stored with
    // setIntent.
    Intent intent = getIntent();
    if (intent != null) {
      Bundle extras = intent.getExtras();
      // A non-null idProfil extra marks a push notification start; deeplink and idMenu are added
      // to the event only when present, and the event goes out through the application context.
      if (extras != null && extras.keySet().contains(IDPROFIL) && extras.get(IDPROFIL) != null) {
        //if we are on the first controller and we have a pushNotification intent,
        // so we handle the notification
        showLogoutButton();
        Event notificationEvent = EventType.ON_NOTIFICATION_FROM_START.getEvent();
        notificationEvent.withInfo(IDPROFIL, extras.get(IDPROFIL).toString());

        if (extras.keySet().contains(DEEPLINK) && extras.get(DEEPLINK) != null) {
          notificationEvent.withInfo(DEEPLINK, extras.get(DEEPLINK).toString());
        }
        if (extras.keySet().contains(IDMENU) && extras.get(IDMENU) != null) {
          notificationEvent.withInfo(IDMENU, extras.get(IDMENU).toString());
        }

        BaseTemplate.getApplicationContext().sendEvent(notificationEvent);
      }
    }
  }

  /****************************Check profile work**************************************************/

  public void checkIfMultiProfileActive() {
    // Exactly one profile id leads to the initial-profile check; any other count, zero included,
    // opens the profile list. Example: [3] checks the flag, [3, 7] lists profiles.
    CommandRequest getAllProfileIdsCommand = new CommandRequest(OriginalCDNTemplate.getConsumedCommand("GetAllIdProfilesCommand"));

    BasePlugin.getPluginContext().runCommand(getAllProfileIdsCommand).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
      @Override
      public Observable<ActionResult> call(ActionResult actionResult) {


        // The flatMap swaps the id list result for the navigation observable, so the
        // DefaultObserver receives the navigation result, not the id list.
        if (actionResult.getData().getIntegerArrayList("profiles").size() == 1) {

          return checkIfCurrentProfileIsInitial();
        } else {

          return showListProfiles(false);


        }
      }
    }).subscribe(new DefaultObserver<ActionResult>());

  }

  /**
   * Opens the profile list as navigation root; the logout variant adds "fromLogout" and the user's
   * civility to the request parameters.
   */
  public Observable<ActionResult> showListProfiles(boolean isLogout) {
    NavigationRequest listProfilesNav =
            new NavigationRequest(OriginalCDNTemplate.getConsumedNavigation("ListProfilesCDNController"))
                    .asRoot();

    if (isLogout) {
      Bundle bundle = new Bundle();
      bundle.putString("fromLogout", "true");

      listProfilesNav.setParameters(bundle);

      // Blocks the calling thread until the preference command emits; a missing "civilite" value
      // becomes an empty string.
      ActionResult r = getCurrentProfileUserPreference("civilite").toBlocking().first();
      if (r != null) {
        bundle.putString("civilite", r.getData().getString("civilite", ""));
      }

      listProfilesNav.setParameters(bundle);
    }


    return BasePlugin.getPluginContext().navigateTo(listProfilesNav);
  }

  /**
   * Runs the current profile preference read for one key and returns its observable without
   * subscribing, so callers choose blocking or chaining.
   */
  private Observable<ActionResult> getCurrentProfileUserPreference(String key) {
    CommandRequest getUserPreferenceCommand =
            new CommandRequest(OriginalCDNTemplate.getConsumedCommand("CurrentProfileGetUserPreferencesCommand"));
    getUserPreferenceCommand.getParameters().putString("key", key);
    return BasePlugin.getPluginContext().runCommand(getUserPreferenceCommand);
  }


  private void displayFirstController() {
    // True only while the steps below run; it is reset before the push notification and app link
    // handling.
    displayingFirstController = true;

    // No selected profile global means no active profile, so the profile count decides; otherwise
    // the dashboard is opened as root right away.
    if (BasePlugin.getPluginContext().getSharedGlobalVariable("isSelectedProfileExist") == null) {
      //there is no (active) profil set
      checkIfMultiProfileActive();
    } else {
      //a profil is set (user manually logged in)
      BasePlugin.getPluginContext().simulateClickOnMenuItemAsRoot(CDN_DASHBOARD);
    }

    // The consent view is skipped for the two bank configuration values tested here.
    String currentBank = OriginalCDNTemplate.getConfiguration("bank");

    if (!currentBank.equals("sdbm") && !currentBank.equals("monaco")) {
      openConsentView();
    }

    // Pending wear, transaction and notification extras are handled before push notification and
    // app link so each intent path is processed in a fixed order.
    checkForPendinActionsToExecute();
    sendMigrateUserDatasOnFirstUpgrade();

    displayingFirstController = false;
    openPushNotificationIntent();
    handleApplink();

    setupMenu();

  }

  /**
   * Reads "isInitialProfile" as a string preference; on SUCCEED a value of "true" opens the
   * dashboard as root, any other value opens the profile list, and every other result state falls
   * back to the dashboard.
   */
  private Observable<ActionResult> checkIfCurrentProfileIsInitial() {
    CommandRequest getIsInitialFlagCommand =
            new CommandRequest(OriginalCDNTemplate.getConsumedCommand("CurrentProfileGetUserPreferencesCommand"));
    getIsInitialFlagCommand.getParameters().putString("key", "isInitialProfile");

    return BasePlugin.getPluginContext().runCommand(getIsInitialFlagCommand).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
      @Override
      public Observable<ActionResult> call(ActionResult contractState) {
        switch (contractState.getState()) {
          case SUCCEED:
            // Boolean.parseBoolean returns false for null and for anything but a case-insensitive
            // "true".
            boolean isInitialProfile = Boolean.parseBoolean(contractState.getData().getString("isInitialProfile"));
            if (isInitialProfile) {
              BasePlugin.getPluginContext().simulateClickOnMenuItemAsRoot(CDN_DASHBOARD);
              return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
            } else {

              return showListProfiles(false);
            }
          default:
            BasePlugin.getPluginContext().simulateClickOnMenuItemAsRoot(CDN_DASHBOARD);
            return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
        }
      }


    });


  }


  /**
   * Starts the Play services install or update flow; the completion listener only logs success or
   * failure and does not retry.
   */
  private void triggerPlayServiceDownload(GoogleApiAvailability apiAvailability) {
    CdnLog.d(TAG, "** triggerPlayServiceDownload() - Play services download attempt...");
    Task<Void> task = apiAvailability.makeGooglePlayServicesAvailable(this);
    task.addOnCompleteListener(new OnCompleteListener<Void>() {
      @Override
      public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
          // Play services have been downloaded
          CdnLog.i(TAG, "** triggerPlayServiceDownload() - Play services downloaded with success.");
        } else {
          // Play services failed to be download
          CdnLog.e(TAG, "** triggerPlayServiceDownload() - Play services failed to download.");
        }
      }
    });
  }

  /**
   * A non-zero status starts the download attempt and also shows the platform error dialog with
   * REQUEST_GOOGLE_PLAY_SERVICES, then reports false.
   */
  public boolean checkPlayServices() {
    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
    int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
    // 0 means that Play services are available
    if (resultCode != 0) {
      triggerPlayServiceDownload(apiAvailability);
      apiAvailability.getErrorDialog(this, resultCode, REQUEST_GOOGLE_PLAY_SERVICES).show();
      return false;
    }
    return true;
  }

  private void sendMigrateUserDatasOnFirstUpgrade() {
    Event onMigrateData = EventType.ON_MIGRATE_USER_PROFILE_DATA.getEvent();
    // Info is cleared before sending so the migration event carries no leftover entries.
    onMigrateData.clearInfo();
    BasePlugin.getPluginContext().sendEvent(onMigrateData);
  }

  /**
   * Only the first applicable case runs: a wear payload, else a positive pending transaction
   * count, else a SEA_ID and transaction id pair; the last two are skipped in multiprofile mode.
   */
  private void checkForPendinActionsToExecute() {
    final boolean isMultiprofile = isMultiprofile();

    final Bundle extras = getIntent().getExtras();
    if (extras != null) {
      final String jsonWearPayload = extras.getString(OriginalCDNMainController.JSON_WEAR_PAYLOAD);
      final String seaId = extras.getString(OriginalCDNMainController.SEA_ID, "");
      final String transactionId = extras.getString(OriginalCDNMainController.TRANSACTION_ID, "");
      final int currentVersionPendindingTransactions = extras.getInt(OriginalCDNMainController.NB_PENDING_TRANSACTIONS);
      if (!TextUtils.isEmpty(jsonWearPayload)) {
        // The wear action runs after DELAY_MILLIS on handler, then its extra is removed so a later
        // run does not replay it.
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            WearPayload actionWearPayload = createWearPayload(jsonWearPayload);
            executePendingWearAction(actionWearPayload);
            removePendingWearAction();
          }
        }, DELAY_MILLIS);
      } else if (currentVersionPendindingTransactions > 0 && !isMultiprofile) {
        // doOnNext strips the consumed extras once the navigation emits, so a later call does not
        // reopen the same list or detail.
        showOOBTransactionList(true).doOnNext(clearPendingTransactionsDatasOnceConsumed()).subscribe(new DefaultObserver<ActionResult>());
      } else if (!TextUtils.isEmpty(seaId) && !TextUtils.isEmpty(transactionId) && !isMultiprofile) {
        showOOBTransactionDetail(seaId, transactionId).doOnNext(clearNotificationsDatasOnceConsumed()).subscribe(new DefaultObserver<ActionResult>());

      }
    }
  }

  /**
   * Removes both OOB extras from the current intent after the detail navigation emits.
   */
  private Action1<ActionResult> clearNotificationsDatasOnceConsumed() {
    return new Action1<ActionResult>() {
      @Override
      public void call(ActionResult actionResult) {
        if (getIntent() != null) {
          getIntent().removeExtra(SEA_ID);
          getIntent().removeExtra(TRANSACTION_ID);
        }
      }
    };
  }

  /**
   * Removes the pending transaction count from the current intent after the list navigation emits.
   */
  private Action1<ActionResult> clearPendingTransactionsDatasOnceConsumed() {
    return new Action1<ActionResult>() {
      @Override
      public void call(ActionResult actionResult) {
        if (getIntent() != null) {
          getIntent().removeExtra(NB_PENDING_TRANSACTIONS);
        }
      }
    };
  }

  /**
   * Navigates, with history, to the transaction detail, passing both ids as string parameters
   * under the same keys used for the intent extras.
   */
  private Observable<ActionResult> showOOBTransactionDetail(String seaId, String transactionId) {
    NavigationRequest transactionDetailNav =
            new NavigationRequest(ConsumedNavigationName.getUnsafeConsumedNavigationName("oob/transactionDetail"));
    transactionDetailNav.getParameters().putString(TRANSACTION_ID, transactionId);
    transactionDetailNav.getParameters().putString(SEA_ID, seaId);
    return BasePlugin.getPluginContext().navigateTo(transactionDetailNav);
  }

  /**
   * showDetailIfOneTransaction is passed through to the list navigation as a boolean parameter.
   */
  private Observable<ActionResult> showOOBTransactionList(boolean showDetailIfOneTransaction) {
    NavigationRequest transactionsListNav =
            new NavigationRequest(ConsumedNavigationName.getUnsafeConsumedNavigationName("oob/transactionsList"));
    transactionsListNav.getParameters().putBoolean("showDetailIfOneTransaction", showDetailIfOneTransaction);
    return BasePlugin.getPluginContext().navigateTo(transactionsListNav);
  }

  private boolean isMultiprofile() {
    return MiscHelper.isMultiProfileActive();
  }

  private boolean isPripro() {
    // True only when the environment configuration equals "PRO_PRI"; it picks the tutorial image
    // set.
    return "PRO_PRI".equals(OriginalCDNTemplate.getConfiguration("environment"));
  }

  /**
   * Gson is given ActionRequestAdapter for the ActionRequest type, and lenient mode accepts
   * relaxed JSON syntax; an empty or null string yields null, and parse errors are not caught.
   */
  private WearPayload createWearPayload(String payloadJson) {
    WearPayload wearPayload = null;
    if (!TextUtils.isEmpty(payloadJson)) {
      GsonBuilder gsonBuilder = new GsonBuilder();
      gsonBuilder.registerTypeAdapter(ActionRequest.class, new ActionRequestAdapter());
      gsonBuilder.setLenient();
      wearPayload = gsonBuilder.create().fromJson(payloadJson, WearPayload.class);
    }
    return wearPayload;
  }

  /**
   * A null payload does nothing; the feature root request is turned into an ON_WATCH event;
   * command and navigation requests get the path added and run only when the plugin context says
   * they can; other request types are ignored.
   */
  private void executePendingWearAction(WearPayload wearPayload) {
    if (wearPayload == null) {
      return;
    }
    ActionRequest actionRequest = wearPayload.getActionRequest();
    if (isTeldatecFeatureActionRequest(actionRequest)) {
      handleActionPath(wearPayload);
      return;
    }
    if (actionRequest instanceof CommandRequest) {
      CommandRequest commandRequest = (CommandRequest) actionRequest;
      commandRequest.getParameters().putString(ACTION_PATH, wearPayload.getPath());
      if (BasePlugin.getPluginContext().canRunCommand(commandRequest)) {
        BasePlugin.getPluginContext().runCommand(commandRequest).subscribe(new DefaultObserver<ActionResult>());
      }
    } else if (actionRequest instanceof NavigationRequest) {
      NavigationRequest navigationRequest = (NavigationRequest) actionRequest;
      navigationRequest.getParameters().putString(ACTION_PATH, wearPayload.getPath());
      if (BasePlugin.getPluginContext().canNavigateTo(navigationRequest)) {
        BasePlugin.getPluginContext().navigateTo(navigationRequest).subscribe(new DefaultObserver<ActionResult>());
      }
    }
  }

  private boolean isTeldatecFeatureActionRequest(ActionRequest actionRequest) {
    // Matches the feature root request by exact name; a null request is never a match.
    return actionRequest != null && actionRequest.getName().equals("teldatecFeatures/root");
  }

  /**
   * Removes the wear payload extra so the same payload is not executed again.
   */
  private void removePendingWearAction() {
    Intent intent = getIntent();
    if (intent != null) {
      intent.removeExtra(JSON_WEAR_PAYLOAD);
    }
  }

  /**
   * the purpose of this method is to add a new event after clicking on the notification msg
   *
   * @param extras received from a start intent
   */
  private void sendNewNotificationClickedEvent(Bundle extras) {

    // Copies five string extras; any that is absent is passed as null by Bundle.getString.
    Event newNotificationClickedEvent = EventType.ON_NOTIFICATION_CLICKED.getEvent();

    newNotificationClickedEvent.withInfo("idProfil", extras.getString("idProfil"));
    newNotificationClickedEvent.withInfo("idMenu", extras.getString("idMenu"));
    newNotificationClickedEvent.withInfo("deeplink", extras.getString("deeplink"));
    newNotificationClickedEvent.withInfo("idAlsMessage", extras.getString("idAlsMessage"));
    newNotificationClickedEvent.withInfo("idAlsNotification", extras.getString("idAlsNotification"));
    BasePlugin.getPluginContext().sendEvent(newNotificationClickedEvent);

  }

  /**
   * OOB click event carrying both ids; onNewIntent returns right after sending it.
   */
  private void sendNewOOBNotificationClickedEvent(String seaId, String transactionId) {
    Event newNotificationClickedEvent = EventType.ON_OOB_NOTIFICATION_CLICKED.getEvent();
    newNotificationClickedEvent.withInfo(SEA_ID, seaId);
    newNotificationClickedEvent.withInfo(TRANSACTION_ID, transactionId);
    BasePlugin.getPluginContext().sendEvent(newNotificationClickedEvent);
  }


  /**
   * Custom event asking the plugin side to reset the stored contract count.
   */
  private void sendResetNbContractsValueEvent() {
    Event sea = EventType.ON_CUSTOM_EVENT.getEvent().withInfo("reset_nbcontracts_value", "true");
    BasePlugin.getPluginContext().sendEvent(sea);
  }


  /*************************** Lifecycle ************************** */

  @Override
  public boolean canProcessNavigation(BaseController controller) {
    // A controller without a main menu entry leaves event null, so triggerNotificationEvent
    // returns false and navigation proceeds.
    String event = null;
    //we check the profil configuration associated to the identifier
    if (controller != null && controller.getRequest() != null && controller.getRequest().getMainMenuEntry() != null) {

      String identifier = controller.getRequest().getMainMenuEntry().getIdentifier();
      event = getNotificationEvent(identifier);
    }

    // Runs on the navigation caller's thread and waits for the command result before answering.
    boolean blocking = triggerNotificationEvent(event);
    return !blocking;
  }

  @Override
  protected void onResume() {
    super.onResume();
    mPaused = false;
    // The activity registers itself as main controller on every resume.
    BasePlugin.getPluginContext().setMainController(this);
    if (getIntent() != null && getIntent().getExtras() != null) {
      // The incoming "actionRequest" extra is kept in jsonActionRequest while resumed; onPause
      // clears it.
      jsonActionRequest = getIntent().getExtras().getString("actionRequest");
    }
    // Runs the first controller deferred by onCompleted when the splash ended while paused.
    if (mPausedOnSplashFinished) {
      displayFirstController();
      mPausedOnSplashFinished = false;
    }

    // One second after resuming, the keyboard is hidden and the window is told to keep the soft
    // input hidden.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        hideKeyboard(OriginalCDNMainController.this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      }
    }, 1000);

  }


  /**
   * The profile id result is ignored; the flatMap always opens the logout variant of the profile
   * list.
   */
  public void goToListProfiles() {
    CommandRequest getAllProfileIdsCommand = new CommandRequest(OriginalCDNTemplate.getConsumedCommand("GetAllIdProfilesCommand"));

    BasePlugin.getPluginContext().runCommand(getAllProfileIdsCommand).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
      @Override
      public Observable<ActionResult> call(ActionResult actionResult) {
        return showListProfiles(true);

      }
    }).subscribe(new DefaultObserver<ActionResult>());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Extras take precedence over the data URI; an intent with data but no extras goes straight to
    // the app link handler.
    Bundle extras = intent.getExtras();
    Uri data = intent.getData();
    if (extras != null) {
      // This is a OOB scenario
      String seaId = extras.getString(SEA_ID);
      String transactionId = extras.getString(TRANSACTION_ID);
      // An OOB id pair only sends the click event and returns, without logging or changing the
      // activity intent.
      if (!TextUtils.isEmpty(seaId) && !TextUtils.isEmpty(transactionId)) {
        sendNewOOBNotificationClickedEvent(seaId, transactionId);
        return;
      } else {
        // We are in an old notification scenario
        String idProfil = extras.getString(IDPROFIL);
        String idAlsNotification = extras.getString("idAlsNotification");

        // An old-style notification needs both idProfil and idAlsNotification; anything else
        // replaces the activity intent so handleApplink reads the new one.
        if (!TextUtils.isEmpty(idProfil) && !TextUtils.isEmpty(idAlsNotification)) {
          // This is the entry point from a notification
          sendNewNotificationClickedEvent(extras);
        } else {
          setIntent(intent);
          handleApplink();
        }
      }

    } else {
      if (data != null) {
        // A null action here would throw, so only intents with an action reach the view check.
        if (intent.getAction().equals(Intent.ACTION_VIEW)) {
          // This is the entry point to applink browser case
          handleAppLinkUri(data);
        }
      }
    }
    CdnLog.d(TAG, "** onNewIntent() - intent: " + intent);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // mPaused makes onCompleted defer the first controller while in the background.
    mPaused = true;
    jsonActionRequest = null;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (mDrawerToggle != null) {
      // The toggle exists in both modes, created either in setupViews or in setupDrawerMenu, but
      // the null check covers configuration changes before setupViews runs.
      mDrawerToggle.onConfigurationChanged(newConfig);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The drawer toggle gets the item first; only unconsumed items reach the default handling.
    return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
  }

  /***************************MENU work**************************************************/

  /**
   * retrieve the menu fragment to update the whole list
   */
  public void reloadUIList() {
    // Only debug mode has the drawer menu fragment, so outside it the call does nothing.
    if (Boolean.parseBoolean(OriginalCDNTemplate.getConfiguration("debugMode"))) {
      if (mMenuFragment != null) {
        mMenuFragment.setupAdapter();
      }
    }
  }

  /**
   * update menu entries depending on identifier
   */
  public void updateMenuEntryByIdentifier(String identifier) {
    // Forwards to the debug drawer menu; outside debug mode or before the fragment exists it does
    // nothing.
    if (Boolean.parseBoolean(OriginalCDNTemplate.getConfiguration("debugMode"))) {
      if (mMenuFragment != null) {
        mMenuFragment.updateMenuEntryByIdentifier(identifier);
      }
    }
  }

  /**
   * returns an action that sets up the menu adapter in debug mode
   */
  private Action1<ActionResult> setupMenu() {


    // Returns a callback that refreshes the debug drawer adapter when called; building it has no
    // side effect.
    return new Action1<ActionResult>() {
      @Override
      public void call(ActionResult actionResult) {
        if (Boolean.parseBoolean(OriginalCDNTemplate.getConfiguration("debugMode"))) {
          mMenuFragment.setupAdapter();
        }
      }

    };
  }

  /**
   * Updates the drawer state (opening or closing).
   *
   * @param open true to open the drawer, false to close it
   */
  public void updateDrawerState(boolean open) {
    // false closes every drawer, true opens the start drawer.
    if (!open) {
      mDrawerLayout.closeDrawers();
    } else {
      mDrawerLayout.openDrawer(Gravity.START);
    }
  }

  /**
   * to lock or unlock the menu drawer
   */
  public void lockDrawer(boolean lockDrawer) {
    // Read by the delayed drawer retraction in processFragmentNavigation; while true, navigation
    // leaves the drawer open.
    mDrawerLocked = lockDrawer;
  }

  /**
   * method to disable and restore the tabs
   */
  public void disableTabs(boolean disabled) {
    // Inverts the flag for TabLayoutUtils.enableTabs; showTabs calls it with false so rebuilt tabs
    // are always enabled.
    TabLayoutUtils.enableTabs(mTabLayout, !disabled);
  }

  /**
   * setup of menu fragment if debug mode only
   */
  private void setupDrawerMenu() {

    // Called only from onPostCreate in debug mode; replaces the toggle that setupViews made and
    // makes the toolbar the action bar with no title or subtitle.
    setSupportActionBar(mToolbar);

    getSupportActionBar().setTitle(null);
    getSupportActionBar().setSubtitle(null);

    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
            R.string.app_name, R.string.app_name) {
      @Override
      public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        // Both open and close resync the toggle so its indicator matches the drawer state; opening
        // also lets the menu fragment expand.
        mDrawerToggle.syncState();
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        mDrawerToggle.syncState();

        mMenuFragment.expandIfNeeded();
      }

      @Override
      public void onDrawerSlide(View drawerView, float slideOffset) {
        // Outside debug mode the offset is forced to 0 so the toggle icon does not animate. In
        // debug mode the main container slides with the drawer, for example a 300 px menu list at
        // offset 0.5 moves it 150 px.
        if (!Boolean.parseBoolean(OriginalCDNTemplate.getConfiguration("debugMode"))) {
          super.onDrawerSlide(drawerView, 0);
        } else {
          super.onDrawerSlide(drawerView, slideOffset);

          if (mMenuFragment == null)
            return;

          float moveFactor = (mMenuFragment.getRecyclerViewWidth() * slideOffset);

          mMainDrawerContainer.setTranslationX(moveFactor);
          hideKeyboard(OriginalCDNMainController.this);
        }

      }
    };


    if (!Boolean.parseBoolean(OriginalCDNTemplate.getConfiguration("debugMode"))) {

      mDrawerToggle.setDrawerSlideAnimationEnabled(false);

    } else {

      // A transparent scrim keeps the sliding content visible, and the custom navigation click
      // replaces the hidden indicator to toggle the start drawer.
      mDrawerLayout.setScrimColor(Color.TRANSPARENT);
      mDrawerLayout.setDrawerListener(mDrawerToggle);
      mDrawerToggle.setDrawerIndicatorEnabled(false);
      mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (!mDrawerLayout.isDrawerOpen(Gravity.START))
            mDrawerLayout.openDrawer(Gravity.START);
          else
            mDrawerLayout.closeDrawers();
        }
      });
      if (getSupportActionBar() != null) {
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
      }

      mDrawerToggle.syncState();
    }


  }

  /**********************SPLASH SCREEN work***********************************************/

  /**
   * Show the main SplashScreen
   */
  public void showSplashScreen() {
    // The activity passes itself as third argument; as an Observer<ActionResult> its onCompleted
    // is what ends the splash.
    mSplashView = new CDNSplashView(this, R.layout.view_splashscreen, this);

    if (mMainLayout != null) {
      mMainLayout.addView(mSplashView);
    }

    // Keyboard hiding errors are swallowed so showing the splash never fails because of them.
    try {
      hideKeyboard(this);
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    } catch (Exception e) {
    }
  }

  /**
   * Removes the SplashScreen from the main layout
   */
  public void closeSplashScreen() {
    if (mMainLayout != null) {
      // Removing a view that is not a child leaves the layout unchanged, so repeated calls do
      // nothing extra.
      mMainLayout.removeView(mSplashView);
    }
  }


  @Override
  public void onCompleted() {
    // When resumed, the first controller is shown immediately; when paused, the flag below defers
    // it to onResume. The splash is removed after DELAY either way.
    if (!mPaused) {
      displayFirstController();
    }

    closeSplashScreenWithDelay(DELAY);

    if (mPaused) {
      mPausedOnSplashFinished = true;
    }
  }

  @Override
  public void onError(Throwable e) {
  }

  @Override
  public void onNext(ActionResult actionResult) {
  }

  /**
   * @param delay: delay in milliseconds before the splash screen is closed
   */
  public void closeSplashScreenWithDelay(int delay) {
    // Before onCreate creates mHandler this does nothing, so the splash would stay.
    if (mHandler != null) {
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          closeSplashScreen();
        }
      }, delay);
    }
  }

  public void showMainProgress() {
    // The progress view is set in setupViews; calling this or hideMainProgress earlier would
    // dereference null.
    mMainProgress.setVisibility(View.VISIBLE);
  }

  public void hideMainProgress() {
    mMainProgress.setVisibility(View.GONE);
  }

  /**
   * 1st initialisation of the Activity
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A second instance that is not the task root closes at once, leaving the existing task to
    // handle the start.
    if (!isTaskRoot()) {
      //If we open CDN from the notifications, we close that activity so we force openning the first time
      finish();
      return;
    }

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    setContentView((R.layout.activity_main_templatecdn));

    // mHandler is pinned to the main looper; handler uses the looper of this thread, which for
    // onCreate is also the main one.
    mHandler = new Handler(Looper.getMainLooper());
    handler = new Handler();

    // Tracks the gap between the root view height and the content height. A root height change
    // only records a new baseline. A larger gap (content shrank, as when the soft keyboard opens)
    // hides the bottom tab bar; a smaller one shows it again only if the top controller wants it
    // and first auth is done. Example: root 2000, content 1900 gives a gap of 100; content 1200
    // gives 800, so the bar hides.
    keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      private int rootHeight;
      private int contentDiff;

      @Override
      public void onGlobalLayout() {
        try {
          View contentView = getWindow().findViewById(Window.ID_ANDROID_CONTENT);
          if (rootHeight !=
                  mDrawerLayout.getRootView().getHeight()) {
            rootHeight = mDrawerLayout.getRootView().getHeight();
            contentDiff = rootHeight - contentView.getHeight();
          } else {
            int newContentDiff = rootHeight - contentView.getHeight();
            if (contentDiff != newContentDiff) {
              if (contentDiff < newContentDiff) {
                if (mMainTabBar != null) {
                  mMainTabBar.setVisibility(View.GONE);
                }
              } else {
                if (mMainTabBar != null && BaseTemplate.getApplicationContext().getTopController() != null
                        && BaseTemplate.getApplicationContext().getTopController().showTabbar()
                        && isFirstAuthDone()) {
                  mMainTabBar.setVisibility(View.VISIBLE);
                }
              }
              // The baseline follows each change so only the next shift counts.
              contentDiff = newContentDiff;
            }
          }
        } catch (Exception e) {
        }
      }
    };
    ViewGroup root = findViewById(R.id.activity_main_template_view);
    root.getViewTreeObserver().addOnGlobalLayoutListener(
            keyboardLayoutListener);

    // Phones are locked to portrait; the is_tablet resource leaves tablets free to rotate.
    if (!OriginalCDNMainController.this.getResources().getBoolean(R.bool.is_tablet))
      OriginalCDNMainController.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

  }




  /*************************************** views management stuff *******************************************/

  private void setupViews() {

    // Called from onPostCreate, after onCreate has set the content view; the toolbar starts hidden
    // until reloadAllData decides.
    mDrawerLayout = findViewById(R.id.drawer_layout);
    mMainDrawerContainer = findViewById(R.id.main_drawer_container);
    mToolbarMainLayout = findViewById(R.id.toolbarMainLayout);
    mToolbarMainLayout.setVisibility(View.GONE);
    mToolbar = findViewById(R.id.toolbar);
    mToolbar.setTitleTextColor(Color.BLACK);
    mToolbar.setVisibility(View.GONE);
    mNotificationContainer = findViewById(R.id.main_notification_fragment_container);
    mMainContainer = findViewById(R.id.main_fragment_container);
    tutorialViewPager = findViewById(R.id.tutorialView);
    sliderRelativeLayout = findViewById(R.id.slider);
    tutorialNextBtn = findViewById(R.id.btnLaunchAnimation);
    mLogoCdn = findViewById(R.id.logoCdn);
    mTitleTextView = findViewById(R.id.titleTextView);
    mTitleTextView.setTypeface(BasePlugin.getPluginContext().getPrimaryFont());
    mVersioningTextView = findViewById(R.id.versioningTextView);
    mMainLayout = findViewById(R.id.mainLayout);
    mLogoutButton = findViewById(R.id.logoutButton);
    mLogoutButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        logout();
      }
    });
    mClocheButton = findViewById(R.id.clocheButton);
    mClocheButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onClickCloche();
      }
    });
    mLogoutProgressBar = findViewById(R.id.logoutProgress);
    mTabLayout = findViewById(R.id.tabbar);

    //View for menu widget
    menuFragmentDebugContainer = findViewById(R.id.menu_fragment_cdn);

    // Debug mode attaches a DrawerMenuFragment to the drawer container; otherwise the drawer is
    // locked closed and its toggle does not animate.
    if (Boolean.parseBoolean(OriginalCDNTemplate.getConfiguration("debugMode"))) {
      menuFragmentDebugContainer.setVisibility(View.VISIBLE);
      mMenuFragment = new DrawerMenuFragment();
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(R.id.menu_fragment_cdn, mMenuFragment);
      transaction.commit();
    } else {
      mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name);
      mDrawerToggle.setDrawerSlideAnimationEnabled(false);
      mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    //View Progress bar
    mMainProgress = findViewById(R.id.mainProgressBar);

    // The bottom tab bar is wired here, before the buttons that reloadToolBarButton later toggles.
    setupMainTabBarLayout();

    //View for profil button
    mySpaceLayout = findViewById(R.id.profil_button_pagemenu);
    //we set not visible by default
    mySpaceLayout.setVisibility(View.GONE);
    mySpaceLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The my-space button acts as a toggle: reloadAllData marks it selected when the top
        // header equals the my-space title, so a second press goes back instead of reopening it.
        if (mySpaceLayout.isSelected())
          onBackPressed();
        else {
          showMySpace();
        }
      }
    });

    //View for back button
    myBackLayout = findViewById(R.id.back_button_menu);
    myBackLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });

    //View for intro onboarding pager and nav bar
    FloatingActionButton tutorialCloseBtn = findViewById(R.id.close_floatingbutton_tuto);

    //Listener to close the floating view in case of first use of the app
    tutorialCloseBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sliderRelativeLayout.setVisibility(View.GONE);
        // Closing the tutorial stores "isFirstTimeConnect" as "true" so later starts no longer set
        // the first-time global.
        getBaseContext().getSharedPreferences("TUTO_PREF", 0).edit().putString("isFirstTimeConnect", "true").apply();
      }
    });

    //First time navigation, we set flag isFirstTimeConnect to the shared variables
    SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("TUTO_PREF", 0);
    String isFirstTimeConnect = sharedPreferences.getString("isFirstTimeConnect", null);
    // Only a missing preference sets the shared "isFirstTimeConnect" global; it is never cleared
    // here.
    if (isFirstTimeConnect == null)
      BasePlugin.getPluginContext().setSharedGlobalVariable("isFirstTimeConnect", true);
  }

  /**
   * Show or hiding the profil button depending if the variable isAuth is set
   */
  private void isProfilUserSet() {
    // Acts only while the back button is hidden; the my-space button then follows the "isAuth"
    // global.
    if (myBackLayout.getVisibility() == View.GONE) {
      if (BasePlugin.getPluginContext().getSharedGlobalVariable("isAuth") == null) {
        mySpaceLayout.setVisibility(View.GONE);
      } else {
        mySpaceLayout.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * initialize the custom tab item view using entry
   */
  private View getCustomTab(MenuEntry entry) {

    // Builds one sub-menu tab view with label and tinted icon; the badge shows the stored contract
    // count only on the contract tab and only when it is not "0".
    View iconTabView = LayoutInflater.from(this).inflate(R.layout.view_tab, null, false);
    iconTabView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    TextView textView = (TextView) iconTabView.findViewById(R.id.tab_title);
    textView.setText(entry.getLabel());

    ImageView imageView = (ImageView) iconTabView.findViewById(R.id.tab_icon);
    TabDrawableUtils.setTabIcon(imageView, entry);

    TabDrawableUtils.applyTintToImageView(imageView.getContext(), imageView, false);

    notificationChip = (TextView) iconTabView.findViewById(R.id.menuItemNotificationChip);
    String contractsString = checkContracts();

    if ((!"0".equals(contractsString)) && CDN_DEMAT_DEMANDES.equals(entry.getIdentifier())) {
      notificationChip.setText(contractsString);
      notificationChip.setVisibility(View.VISIBLE);
    }
    return iconTabView;
  }

  private void hideKeyboard(Activity activity) {
    // Without a focused view a fresh unattached View is used for the window token.
    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    View focusedView = activity.getCurrentFocus();
    // Without a focused view, use a fresh one to get a window token
    if (focusedView == null) {
      focusedView = new View(activity);
    }
    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
  }

  /***********************************REWRITE BASE MAIN CONTROLLER METHOD***************************/

  @Override
  public NavigationDelegate getNavigationDelegate() {
    // The activity is its own navigation delegate, the same object registered in onPostCreate.
    return this;
  }

  @Override
  public void processFragmentNavigation(BaseController fromController, BaseController toController, NavigationDelegate.Animation animation, boolean secure, boolean detailTab, boolean flexibleTabs, boolean noHistory, boolean rootTab, boolean rights) {

    // Requests without a target or request are ignored entirely, including the drawer retraction.
    if (toController != null && toController.getRequest() != null) {
      hideKeyboard(this);

      // Hide elements in front of the navigation, if needed
      if (mNotificationContainer != null && mNotificationContainer.getVisibility() == View.VISIBLE) {
        // An open notification panel is closed first so the new controller is visible.
        hideStateCloche();
      }

      // No-history navigation goes full screen and skips tab, highlight, toolbar button and secure
      // flag updates.
      if (noHistory) {
        // Hide main menu like full screen Inbenta
        mInbentaDisplayed = true;
        processControllerNavigationFullScreen(toController);
      } else {
        if ((toController != null) && toController.getRequest() != null && (toController.getRequest().getMainMenuEntry() != null)) {
          // One specific identifier also marks the full-screen flag even though it uses the normal
          // container.
          if (toController.getRequest().getMainMenuEntry().getIdentifier().equals("cdnInbenta")) {
            mInbentaDisplayed = true;
          }
        }
        // Must run before tab and highlight handling so a "dashboard/default" request already
        // carries the dashboard menu entry.
        handleSpecificRequests(toController);

        //check on the controller to see if we need to manage our tab bar
        manageTabsFromController(fromController, toController);
        // HighLight
        highlightMenuItem(toController);
        // To know whether the menu button has to be shown
        reloadToolBarButton(toController);
        processControllerNavigation(toController, detailTab, flexibleTabs, rootTab, rights);
        // Runs after processControllerNavigation has executed the pending transactions.
        reloadAllData();

        clearSecureFlagWhenNavigate(fromController, toController, secure);
      }

      showToolbarHome(toController.isMenuButtonEnabled());

      // The drawer closes MENU_RETRACT_DELAY ms later unless lockDrawer(true) was called.
      if (mHandler != null) {
        // Retract the menu after navigation
        mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (!mDrawerLocked) {
              mDrawerLayout.closeDrawers();
            }
          }
        }, MENU_RETRACT_DELAY);
      }
    }

  }

  @Override
  public void processFragmentNavigationBack() {
    // Back navigation at delegate level finishes the activity with its shared element transition.
    super.supportFinishAfterTransition();
  }

  /**
   * method to process the navigations using addition tag or new tag
   *
   * @param controller : new controller to navigate to
   */
  private void processControllerNavigation(final BaseController controller, boolean detailTab, boolean flexibleTabs, boolean rootTab, boolean rights) {
    // The tag is the main menu entry identifier, or the controller's own tag when there is none or
    // it is empty.
    String fragmentTag = "";
    if ((controller != null) && (controller.getRequest() != null) && (controller.getRequest().getMainMenuEntry() != null)) {
      fragmentTag = controller.getRequest().getMainMenuEntry().getIdentifier();
    }

    if (fragmentTag.isEmpty()) {
      if (controller.getTagFragment() != null)
        fragmentTag = controller.getTagFragment();
    }

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

    // Root tab navigation with more than one back stack entry clears the whole stack first; with
    // one or none it falls to the later branches.
    if (rootTab && getSupportFragmentManager().getBackStackEntryCount() > 1) {
      // Main Menu navigation
      if (getSupportFragmentManager().getBackStackEntryAt(0) != null) {
        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the first entry is popped too;
        // with back stack [A, B, C] all three go.
        getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(0).getId(), 1);

        // After clearing, a detail tab is added over the container and any other is replaced; both
        // are pushed on the back stack.
        if (detailTab) {
          transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
          transaction.add(R.id.main_fragment_container, controller, fragmentTag);
          transaction.addToBackStack(null);
          transaction.commit();

        } else {
          transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
          transaction.replace(R.id.main_fragment_container, controller, fragmentTag);
          transaction.addToBackStack(null);
          transaction.commit();

        }
      }
    } else if (flexibleTabs) {
      // Flexible Tabs navigation
      getSupportFragmentManager().popBackStack();
    } else if (detailTab) {
      // Main Menu : Detail navigation
      transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
      // With rights true the added or replaced fragment is not put on the back stack, so back does
      // not return to the screen it covered.
      if (rights) {
        transaction.add(R.id.main_fragment_container, controller, fragmentTag);

        transaction.commit();
      } else {
        transaction.add(R.id.main_fragment_container, controller, fragmentTag);
        transaction.addToBackStack(null);
        transaction.commit();
      }

    } else {
      // Main Menu : Main menu navigation

      transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
      if (rights) {
        transaction.replace(R.id.main_fragment_container, controller, fragmentTag);
        transaction.commit();
      } else {
        transaction.replace(R.id.main_fragment_container, controller, fragmentTag);
        transaction.addToBackStack(null);
        transaction.commit();
      }
    }

    // Executing pending transactions now makes the new fragment current before reloadAllData reads
    // the top controller; any error is logged and navigation goes on.
    try {
      // Commit transaction to avoid lifecycle problem
      getSupportFragmentManager().executePendingTransactions();

      if (flexibleTabs) {
        Event event = EventType.ON_RELOAD_TAB.getEvent();
        BasePlugin.getPluginContext().sendEvent(event);
      }
    } catch (Exception e) {
      CdnLog.d(TAG, e.getMessage(), e);
    }
  }

  /**
   * method to process the navigation on inbenta
   *
   * @param controller : controller inbenta
   */
  private void processControllerNavigationFullScreen(final BaseController controller) {
    // The controller is added to the window content view above the whole layout, pushed on the
    // back stack.
    String fragmentTag = INBENTA_TAG;
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.add(android.R.id.content, controller, fragmentTag);
    transaction.addToBackStack(null);
    transaction.commit();

    // Commit transaction to avoid lifecycle problem
    try {
      getSupportFragmentManager().executePendingTransactions();
    } catch (Exception e) {
      CdnLog.d(TAG, e.getMessage(), e);
    }

    // One-shot listener: at the next back stack change it calls onResume on the fragment in the
    // main container, then removes itself.
    getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
      @Override
      public void onBackStackChanged() {
        androidx.fragment.app.Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (f != null) {
          f.onResume();
        }
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
      }
    });

  }

  /**
   * set the dashboard main menu entry on dashboard requests
   */
  private void handleSpecificRequests(BaseController controller) {
    if ((controller != null) && (controller.getRequest() != null)) {
      // A "dashboard/default" request gets the dashboard menu entry from the main menu entries, so
      // it highlights and tags like a dashboard click.
      if (controller.getRequest().getUrl().equals("dashboard/default")) {
        controller.getRequest().setMainMenuEntry(MenuEntryHelper.getMenuEntryByIdentifier(CDN_DASHBOARD, BaseTemplate.getApplicationContext().getMainMenuEntries()));
      }
    }

  }

  /**
   * Reload title, toolbar and tab bar state of the top controller
   * NB: called WHENEVER a controller is added
   */
  public void reloadAllData() {
    // Header title: non-empty titles are shown and decide the my-space selection; empty or null
    // ones clear the title.
    String titleHeader = BaseTemplate.getApplicationContext().getTopController().getHeaderTitle();
    if (!TextUtils.isEmpty(titleHeader)) {
      showTitle(titleHeader);
      setSelectionMySpace(titleHeader.equals(MySpaceController.MY_SPACE_HEADER_TITLE));
    } else {
      showTitle("");
    }

    // Toolbar stays hidden before first auth on a tab bar screen with a header title, which also
    // hides a multi-tab strip; otherwise it shows when the controller wants it. Example: dashboard
    // before login shows no toolbar.
    if (BaseTemplate.getApplicationContext().getTopController().showToolBar()) {
      if (BaseTemplate.getApplicationContext().getTopController().getRequest() != null
              && BaseTemplate.getApplicationContext().getTopController().getRequest().getMainMenuEntry() != null) {
        MenuEntry topControllerEntry = BaseTemplate.getApplicationContext().getTopController().getRequest().getMainMenuEntry();
        if (!isFirstAuthDone() && !TextUtils.isEmpty(titleHeader)
                && topControllerEntry.getIdentifier() != null && tabBarIdMenu.contains(topControllerEntry.getIdentifier())) {
          mToolbarMainLayout.setVisibility(View.GONE);
          hideTabsLayoutIfContainsTabs();
        } else {
          mToolbarMainLayout.setVisibility(View.VISIBLE);
          isProfilUserSet();
        }
      } else {
        mToolbarMainLayout.setVisibility(View.VISIBLE);
        isProfilUserSet();
      }
    } else {
      mToolbarMainLayout.setVisibility(View.GONE);
    }

    // The bottom bar needs both the controller's request and a completed first auth.
    if (BaseTemplate.getApplicationContext().getTopController().showTabbar() && isFirstAuthDone()) {
      mMainTabBar.setVisibility(View.VISIBLE);
    } else {
      mMainTabBar.setVisibility(View.GONE);
    }

    super.reloadAllData();
  }

  /**
   * Handles the actionPath from ON_WATCH sea event by sending an ON_WATCH event
   * with the payload's menu identifier and action path
   *
   * @param wearPayload : the payload to handle
   */
  private void handleActionPath(WearPayload wearPayload) {
    // Forwards a wear payload for the feature root as an ON_WATCH event with its menu identifier
    // and path.
    if (wearPayload != null) {
      Event onWatchEvent = EventType.ON_WATCH.getEvent();
      onWatchEvent.withInfo("menu_identifier", wearPayload.getMenuIdentifier());
      onWatchEvent.withInfo(ACTION_PATH, wearPayload.getPath());
      BasePlugin.getPluginContext().sendEvent(onWatchEvent);
    }
  }


  /**************************************ViewPager work******************************************/

  /*
   * method to exit tutorial
   */
  public void hideSlider(View view) {
    // Single-View signature for layout onClick use; delegates to the private hideSlider.
    hideSlider();
  }

  /**
   * method to launch tutorial animation
   */
  public void launchAnimation(View view) {
    // Moves one page forward unless on the last one, then hides the button when page index 1 is
    // shown. With the single image configured, the adapter count is 1 and the page never changes.
    if (tutorialViewPager.getCurrentItem() < tutorialViewPager.getAdapter().getCount() - 1) {
      tutorialViewPager.setCurrentItem(tutorialViewPager.getCurrentItem() + 1, true);
    }

    if (tutorialViewPager.getCurrentItem() == 1) {
      tutorialNextBtn.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * set visibilities, create View pager that contains images, show it
   *
   * @param imagesArray : images to display
   * @param buttonTitle : button title
   */
  public void showTutorialWithImages(String[] imagesArray, String buttonTitle) {
    // The adapter makes one ImageView per image name; if loading fails the error is logged and the
    // view is returned without being added.
    final String[] images = imagesArray;
    tutorialViewPager.setAdapter(
            new PagerAdapter() {
              @Override
              public int getCount() {
                return images.length;
              }

              @Override
              public boolean isViewFromObject(View view, Object object) {
                return view == object;
              }

              @Override
              public Object instantiateItem(ViewGroup container, int position) {
                ImageView w = new ImageView(getApplicationContext());

                w.setLayoutParams(
                        new LinearLayout.LayoutParams(Utils.dpToAdaptPx(WIDTH_DP, getApplicationContext()),
                                Utils.dpToAdaptPx(HEIGHT_DP, getApplicationContext())));

                try {
                  Drawable resource = TabDrawableUtils.getEntryDrawable(getApplicationContext(), images[position]);
                  // setBackground exists from API 16; older devices use setBackgroundDrawable.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    w.setBackground(resource);
                  } else {
                    w.setBackgroundDrawable(resource);
                  }
                  w.setTag(R.string.app_name, IGNORE);
                  container.addView(w);
                } catch (Exception ex) {
                  CdnLog.e(TAG, ex.toString());
                }

                return w;
              }

              @Override
              public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
              }
            });

    // A null or empty title leaves the next button as it was.
    if (buttonTitle != null && !buttonTitle.isEmpty()) {
      tutorialNextBtn.setText(buttonTitle);
      tutorialNextBtn.setVisibility(View.VISIBLE);
    }
    sliderRelativeLayout.setVisibility(View.VISIBLE);
  }

  /**
   * method to hide the tutorial
   */
  private void hideSlider() {
    // Invisible, not gone; onBackPressed only reacts to a visible slider, so back presses pass
    // through afterwards.
    if (sliderRelativeLayout != null) {
      sliderRelativeLayout.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * check profiles and show onboarding tuto if needed
   */
  private void showDashboardTutorialIfNeeded() {
    // Reads "NewsTutorialDisplayed". It shows the tutorial when the value is missing or empty,
    // when the read failed, when it is "true", or when it is not a number; a numeric value shows
    // it only if lower than the current version code. Example: stored "41" with version 42 shows
    // it, "42" does not.
    final String[] tutoImages = isPripro() ? propriTutorialImages : entTutorialImages;
    final String[] tutorialsImages = tutoImages;
    final PluginContext ctx = BasePlugin.getPluginContext();

    CommandRequest cr = new CommandRequest(OriginalCDNTemplate.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
    cr.getParameters().putString("key", "NewsTutorialDisplayed");
    ctx.runCommand(cr).map(new Func1<ActionResult, ActionResult>() {
      @Override
      public ActionResult call(ActionResult actionResult) {
        // Version code of the installed package, 0 when it cannot be found.
        int currentVersion = getCurrentVersionCode(ctx);

        boolean showTutorial = true;

        if (actionResult.getData() != null) {

          if (!TextUtils.isEmpty(actionResult.getData().getString("NewsTutorialDisplayed"))) {
            if (actionResult.getState() != ActionResult.ActionResultState.FAILED) {
              if ("true".equals(actionResult.getData().getString("NewsTutorialDisplayed"))) {
                showTutorial = true;
              } else {
                try {
                  int storedVersion = Integer.parseInt(actionResult.getData().getString("NewsTutorialDisplayed"));
                  // The 'News' tutorial mustn't be displayed if the one for the new version has already been displayed
                  showTutorial = storedVersion < currentVersion;
                } catch (NumberFormatException nfe) {
                  // Keep showing the tutorial
                }
              }
            }
          }
        }
        if (showTutorial) {
          CommandRequest showTut = new CommandRequest(OriginalCDNTemplate.getConsumedCommand("ShowTutorialCommand"));
          showTut.getParameters().putStringArray("images", tutorialsImages);
          // The version is stored only after ShowTutorialCommand emits, so a tutorial that is
          // never shown is not recorded.
          ctx.runCommand(showTut).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult actionResult) {
              // Only save new tuto version if one has been displayed
              updateAppVersionTutorialDisplayed(ctx, currentVersion);
              return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
            }
          }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(new DefaultObserver<ActionResult>());
        }

        // The map's own result is always FAILED and only goes to the DefaultObserver.
        return new ActionResult(ActionResult.ActionResultState.FAILED);
      }
    }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(new DefaultObserver<ActionResult>());
  }


  private int getCurrentVersionCode(PluginContext ctx) {
    int versionCode = 0;

    try {
      // A missing package keeps 0, which makes any stored numeric version at least as high and
      // skips the tutorial.
      versionCode = ctx.getApplication().getPackageManager().getPackageInfo(ctx.getApplication().getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) { /* ignore */ }

    return versionCode;
  }

  /**
   * update of last version tutorial displayed
   *
   * @param versionCode
   */
  private void updateAppVersionTutorialDisplayed(PluginContext pluginContext, int versionCode) {
    // Stores the version as a string inside an "entries" bundle, the format the numeric parse
    // above reads back.
    CommandRequest prefSet = new CommandRequest(OriginalCDNTemplate.getConsumedCommand("CurrentProfilePreferencesSetCommand"));
    Bundle params = new Bundle();
    params.putString("NewsTutorialDisplayed", String.valueOf(versionCode));
    prefSet.getParameters().putBundle("entries", params);
    pluginContext.runCommand(prefSet).subscribe(new DefaultObserver<ActionResult>());
  }


  /*************************************Show/Hide element in a specific layout******************************/


  /**
   * This method locks or unlocks the menu drawer depending on the debug mode
   *
   * @param menuButton
   */
  public void showToolbarHome(boolean menuButton) {
    // The drawer is unlocked only in debug mode; otherwise it stays locked closed after every
    // navigation.
    if (Boolean.parseBoolean(OriginalCDNTemplate.getConfiguration("debugMode"))) {
      mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    } else {
      mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
  }


  public void showToolbar(boolean displayToolbar) {
    // Toolbar visibility for callers outside navigation; does nothing before setupViews.
    if (mToolbarMainLayout != null) {
      if (displayToolbar) {
        mToolbarMainLayout.setVisibility(View.VISIBLE);
      } else {
        mToolbarMainLayout.setVisibility(View.GONE);
      }
    }
  }


  private void showLogo() {
    // The logo replaces the title and version text.
    if (mLogoCdn != null && mTitleTextView != null) {
      mLogoCdn.setVisibility(View.VISIBLE);
      mTitleTextView.setVisibility(View.GONE);
      mVersioningTextView.setVisibility(View.GONE);
    }
  }

  public void showTitle(String title) {
    // The title replaces the logo and version text and is always set in bold.
    if (mLogoCdn != null && mTitleTextView != null) {
      mLogoCdn.setVisibility(View.GONE);
      mTitleTextView.setVisibility(View.VISIBLE);

      mVersioningTextView.setVisibility(View.GONE);

      mTitleTextView.setText(title);
      mTitleTextView.setTypeface(null, Typeface.BOLD);
    }
  }

  void showLogoutButton() {
    // Logout button helpers; the button becomes invisible, keeping its space, while the progress
    // bar is removed from layout.
    if (mLogoutButton != null) {
      mLogoutButton.setVisibility(View.VISIBLE);
    }
  }

  void hideLogoutButton() {
    if (mLogoutButton != null) {
      mLogoutButton.setVisibility(View.INVISIBLE);
    }
  }

  void showLogoutProgressBar() {
    if (mLogoutProgressBar != null) {
      mLogoutProgressBar.setVisibility(View.VISIBLE);
    }

  }

  void hideLogoutProgressBar() {
    if (mLogoutProgressBar != null) {
      mLogoutProgressBar.setVisibility(View.GONE);
    }
  }

  public void logout() {
    // Both globals are cleared before the logout command so isFirstAuthDone becomes false and the
    // next reload hides the bottom bar.
    BasePlugin.getPluginContext().setSharedGlobalVariable("isSelectedProfileExist", null);
    BasePlugin.getPluginContext().setSharedGlobalVariable("isAuth", null);
    showLogoutProgressBar();
    hideLogoutButton();
    hideClocheButton();
    hideStateCloche();
    // The logout command comes from the application context; its result is only consumed by a
    // DefaultObserver.
    BasePlugin.getPluginContext().runCommand(BaseTemplate.getApplicationContext().getLogoutCommandRequest())
            .subscribe(new DefaultObserver<ActionResult>());
    hideTabs();
  }

  void initClocheButton() {
    // Only while the notification panel is closed; a count of "0" gives the plain bell, any other
    // value the bell with a badge.
    if (mClocheButton != null && mNotificationContainer != null && mNotificationContainer.getVisibility() == View.GONE) {
      String nbContracts = DrawerMenuHelper.getPreference("nbContracts");
      if (nbContracts.equals("0")) {
        mClocheButton.setImageResource(R.drawable.icon_cloche);
      } else {
        mClocheButton.setImageResource(R.drawable.icon_cloche_pastille);
      }
    }

  }

  void showClocheButton() {
    if (mClocheButton != null) {
      // The bell is never shown or hidden in the "ENT" environment; all bell methods check this.
      if (!OriginalCDNTemplate.getConfiguration("environment").equals("ENT"))
        mClocheButton.setVisibility(View.VISIBLE);
    }

  }

  void hideClocheButton() {
    if (mClocheButton != null) {
      if (!OriginalCDNTemplate.getConfiguration("environment").equals("ENT"))
        mClocheButton.setVisibility(View.INVISIBLE);
    }
  }

  public void onClickCloche() {
    // Toggles the panel: closed opens a web view controller for the notification page built from
    // wsBaseUrl, open closes it.
    if (!OriginalCDNTemplate.getConfiguration("environment").equals("ENT")) {
      if (mNotificationContainer.getVisibility() == View.GONE) {
        //Create a webView Controller
        String cdnPushUrl = OriginalCDNTemplate.getConfiguration("wsBaseUrl") + "/icd/zco/ident-notifications-appli.html";
        androidx.fragment.app.Fragment fragment = new WebViewController();
        Bundle bundle = new Bundle();
        bundle.putString("url", cdnPushUrl);
        fragment.setArguments(bundle);
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        // Replacing keeps a single web view in the panel however often it is opened.
        transaction.replace(R.id.main_notification_fragment_container, fragment);
        transaction.commit();
        showStateCloche();
        tagEvent(FLURRY_OPEN_RING);
      } else {
        hideStateCloche();
      }
    }
  }

  public void showStateCloche() {
    if (!OriginalCDNTemplate.getConfiguration("environment").equals("ENT")) {
      // The selected bell icon marks the open panel, which takes the place of the main container.
      mClocheButton.setImageResource(R.drawable.icon_cloche_select);
      mNotificationContainer.setVisibility(View.VISIBLE);
      mMainContainer.setVisibility(View.GONE);
    }

  }

  /**
   * Reverses showStateCloche with null checks, since onBackPressed and navigation call it before
   * views may exist.
   */
  public void hideStateCloche() {
    if (!OriginalCDNTemplate.getConfiguration("environment").equals("ENT")) {
      if (mNotificationContainer != null)
        mNotificationContainer.setVisibility(View.GONE);
      if (mMainContainer != null)
        mMainContainer.setVisibility(View.VISIBLE);

      if (mClocheButton != null) {
        mClocheButton.setImageResource(R.drawable.icon_cloche);
      }
    }


  }

  public void showTabbar() {
    // Shows the bar only when a top controller exists, wants the tab bar, and first auth is done;
    // otherwise hides it.
    if (BaseTemplate.getApplicationContext()!=null && BaseTemplate
        .getApplicationContext().getTopController() != null && BaseTemplate
        .getApplicationContext().getTopController().showTabbar() && isFirstAuthDone()) {
      mMainTabBar.setVisibility(View.VISIBLE);
    } else {
      mMainTabBar.setVisibility(View.GONE);
    }
  }

  public void hideTabbar() {
    mMainTabBar.setVisibility(View.GONE);
  }


  public boolean isFirstAuthDone() {
    // "isAuth" is set elsewhere and cleared by logout.
    return BasePlugin.getPluginContext().getSharedGlobalVariable("isAuth") != null;
  }

  public void initPositionOfMenu() {
    // pageMenuFragment is assigned nowhere in this class, so this depends on an outside
    // assignment.
    pageMenuFragment.initListToTop();
  }

  public void showMySpaceLayout() {
    // check the myBackArrow visibility
    if (mySpaceLayout.getVisibility() != View.VISIBLE && myBackLayout.getVisibility() != View.VISIBLE) {
      mySpaceLayout.setVisibility(View.VISIBLE);
    }
  }

  public void hideMySpaceLayout() {
    if (mySpaceLayout.getVisibility() != View.GONE)
      mySpaceLayout.setVisibility(View.GONE);
  }

  /**
   * handling Applink
   */


  public void handleApplink() {
    // Only a VIEW action with data counts as an app link.
    Intent intent = getIntent();
    String action = intent.getAction();
    Uri data = intent.getData();

    if (Intent.ACTION_VIEW.equals(action) && data != null) {
      handleAppLinkUri(data);
    }

  }

  public void handleAppLinkUri(Uri data) {
    String urlStr = data.toString();
    String hostStr = data.getHost();
    String schemeStr = data.getScheme();
    String urlAfterRemoveQuery = "";
    if (hostStr != null && schemeStr != null) {
      String strStart = schemeStr + "://" + hostStr;
      if (urlStr.contains(strStart)) {
        urlAfterRemoveQuery = urlStr.replace(strStart, "");
      }
    }
    // Browse to applink formated url
    String applinkFomratUrl = formatAppLinkUrl(hostStr, urlAfterRemoveQuery);
    navigateToAppLinkPage(applinkFomratUrl);
  }

  private void navigateToAppLinkPage(String url) {
    boolean isMultiProfileActiveVar = isMultiprofile();
    // In multiprofile mode the link opens in an external browser; otherwise it opens in the app's
    // web view as a level navigation.
    if (isMultiProfileActiveVar) {
      MiscUtil.openExternalUrl(url);
    } else {
      NavigationRequest navigationRequest = new NavigationRequest(ExposedNavigationName.getUnsafeExposedNavigationName("webview/default"));
      navigationRequest.setMainMenuEntry(MenuEntryHelper.createUnenroledVpassMenuEntry());
      navigationRequest.getParameters().putString("insideUrl", url);
      navigationRequest.getParameters().putString("headerTitle", "AppLink");
      navigationRequest.getParameters().putString("accessibilityHeaderTitle", "AppLink");
      navigationRequest.asLevel();
      // The confirmation event is sent before the web view navigation is run.
      BasePlugin.getPluginContext().sendEvent(EventType.ON_APPLINK_CONFIRMED.getEvent());
      BaseTemplate.getApplicationContext().runMainMenuAction(navigationRequest).subscribe(new DefaultObserver<ActionResult>());
    }
  }

  /**
   * Tagging keys per menu identifier for tagEventForMenuIdentifier; identifiers without an entry
   * are not tagged.
   */
  private static Map<String, String> flurryIdMapping = new HashMap<>();

  static {
    flurryIdMapping.put("cdnAccounts", "CONSULTATION_COMPTES_FLYING");
    flurryIdMapping.put("cdnTransfers", "VIREMENTS_FLYING");
    flurryIdMapping.put("cdnTransfersNew", "VIR_NOUVEAU");
    flurryIdMapping.put("cdnTransfersList", "VIR_SUIVI");
    flurryIdMapping.put("cdnDebits", "PRELEVEMENTS_FLYING");
    flurryIdMapping.put("cdnDemat", "CONTRATS_FLYING");
    flurryIdMapping.put("cdnSavings", "EPARGNE_FLYING");
    flurryIdMapping.put("cdnCredits", "CREDITS_FLYING");
    flurryIdMapping.put("cdnInsurances", "ASSURANCE_FLYING");
    flurryIdMapping.put("cdnInsurancesContracts", "ASS_CONTRATS_ET_DEVIS");
    flurryIdMapping.put("cdnInsurancesDeclaration", "ASS_DECLARATION_DE_SINISTRE");
    flurryIdMapping.put("cdnSecretCode", "CODE_CONFIDENTIEL_FLYING");
    flurryIdMapping.put("cdnTermOfServices", "MENTIONS_LEGALES_FLYING");
    flurryIdMapping.put("cdnVpass", "VPASS_MENU");
  }

  private void tagEventForMenuIdentifier(MenuEntry menuEntry) {
    if (menuEntry == null) {
      return;
    }
    String identifier = menuEntry.getIdentifier();
    // A remembered tab entry takes precedence over the entry passed in.
    if(currentSelectedTabMenuEntry != null)
    identifier = currentSelectedTabMenuEntry.getIdentifier();
    String taggedPath = flurryIdMapping.get(identifier);

    if (!TextUtils.isEmpty(taggedPath)) {
        tagEvent(taggedPath);
    }
  }

  /**
   * Log events
   */
  private void tagEvent(String eventId) {
    // Tagging runs on a new thread and only DefaultObserver sees the result.
    CommandRequest commandRequest =
        new CommandRequest(OriginalCDNTemplate.getConsumedCommand("TagLogEventCommand"));
    commandRequest.getParameters().putString("identifier", eventId);
    BasePlugin.getPluginContext()
        .runCommand(commandRequest)
        .observeOn(Schedulers.newThread())
        .subscribeOn(Schedulers.newThread())
        .subscribe(new DefaultObserver<ActionResult>());
  }

  public void openConsentView(){
    // Reads the stored consent value and expiration date from COOKIES_PREF.
    SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("COOKIES_PREF", Context.MODE_PRIVATE);
    String dateConsentement = sharedPreferences.getString("valeur_eu_consent", null);
    String expirationDate = sharedPreferences.getString("date_expiration_eu_consent", null);
    Date todayDate = Calendar.getInstance().getTime();
    // Timestamp.valueOf needs the JDBC "yyyy-mm-dd hh:mm:ss" form and throws
    // IllegalArgumentException on other text.
    Timestamp d = expirationDate != null ? Timestamp.valueOf(expirationDate) : null;

    // The consent page opens when no consent is stored or the stored expiration is before now; the
    // consent cookie value is blanked first.
    if(dateConsentement == null || (d != null && d.before(todayDate))){
      //reset the consent cookie
      HttpCookie httpCookie = CookieHelper.getCookie("eu-consent", OriginalCDNTemplate.getConfiguration("wsBaseUrl"));
      if(httpCookie != null){
        httpCookie.setValue("");
        CookieHelper.addWebviewCookie(httpCookie, OriginalCDNTemplate.getConfiguration("wsBaseUrl"));
      }
      String url = OriginalCDNTemplate.getConfiguration("wsBaseUrl") + "/sites-api/data/json/html-contents/type/cdnCookie/code/cookieConsentement";
      NavigationRequest navigationRequest = new NavigationRequest(ExposedNavigationName
              .getUnsafeExposedNavigationName("webview/default"));
      navigationRequest.setMainMenuEntry(MenuEntryHelper.createUnenroledMenuEntry());
      navigationRequest.getParameters().putString("insideUrl", url);
      navigationRequest.getParameters().putString("headerTitle", "Consentement cookies");
      navigationRequest.getParameters().putString("accessibilityHeaderTitle", "Consentement cookies");
      navigationRequest.asLevel();
      BaseTemplate.getApplicationContext().runMainMenuAction(navigationRequest).subscribe(new DefaultObserver<ActionResult>());
    }
  }

  private String formatAppLinkUrl(String hostStr, String urlAfterRemoveQuery) {
    String finalStrUrl = "";
    String urlWs = OriginalCDNTemplate.getConfiguration("wsBaseUrl");
    boolean isMultiProfile = isMultiprofile();
    // Test environment is detected by "m-hml" in the base URL. The bank name is the value of a key
    // contained in the base URL; HashMap iteration order is unspecified, so it depends on which
    // matching key comes first.
    boolean isUAT = urlWs.contains("m-hml");
    String bankName = "";
    for (Map.Entry<String, String> entry : appToAppHash.entrySet()) {
      if (urlWs.contains(entry.getKey())) {
        bankName = entry.getValue();
        break;
      }
    }
    // "scope=aisp" links go to the sign-in host built from the bank name, with an "m." prefix
    // outside multiprofile; others use the base URL plus remainder, or in multiprofile a rewritten
    // link host plus "/app/auth".
    if (urlAfterRemoveQuery.contains("scope=aisp")) {
      finalStrUrl = isUAT ?
          (!isMultiProfile ? "https://m." + bankName + ".signin-test.example" +
              urlAfterRemoveQuery :
              "https://" + bankName + ".signin-test.example" + urlAfterRemoveQuery)
          :
          (!isMultiProfile ? "https://m." + bankName + ".signin.example" + urlAfterRemoveQuery :
              "https://" + bankName + ".signin.example" + urlAfterRemoveQuery);
    } else {
      finalStrUrl = (isUAT ? (!isMultiProfile ? urlWs + urlAfterRemoveQuery : "https://" + hostStr.replace("applink-hml", "cdn-hml") + "/app/auth" + urlAfterRemoveQuery) : (!isMultiProfile ? urlWs + urlAfterRemoveQuery : "https://" + hostStr.replace("applink", "www") + "/app/auth" + urlAfterRemoveQuery));
    }

    return finalStrUrl;
  }

  /**
   * Keys are substrings searched in the base URL; values are the name segment placed in sign-in
   * hosts.
   */
  private static Map<String, String> appToAppHash = new HashMap<>();

  static {
    appToAppHash.put("smc", "smc");
    appToAppHash.put("banque-nuger", "nuger");
    appToAppHash.put("banque-kolb", "kolb");
    appToAppHash.put("banque-laydernier", "laydernier");
    appToAppHash.put("banque-rhone-alpes", "rhone-alpes");
    appToAppHash.put("banque-courtois", "courtois");
    appToAppHash.put("credit-du-nord", "credit-du-nord");
    appToAppHash.put("sdbm", "sdbm");
    appToAppHash.put("tarneaud", "tarneaud");

  }

  public boolean hideInbenta() {
    // Consumes the full-screen flag with one back press; returns false when nothing full screen
    // was shown.
    if (mInbentaDisplayed) {
      mInbentaDisplayed = false;
      onBackPressed();
      return true;
    }
    return false;
  }

  /*****************************************************************************
   * Tabs management when tab bar navigation option is on
   * *****************************************************************************/


  public void selectedTabBarMenuItemByPos(int pos) {
    // Does not raise isOnNoActionMode, so the listener runs the tab's action.
    mMainTabBar.getTabAt(pos).select();
  }

  /**
   * Highlight menu item in Bottom Tab Bar
   *
   * @param identifier : menu item identifier
   */
  public void highlighTabBarMenuItem(String identifier) {
    // The mute flag is raised before selecting so the listener skips the action and lowers it;
    // reselecting the current tab goes through onTabReselected, which also lowers it.
    synchronized (isOnNoActionMode) {
      isOnNoActionMode = true;

      switch (identifier) {
        case CDN_DASHBOARD:
          mMainTabBar.getTabAt(0).select();
          break;
        case "cdnAccounts":
          mMainTabBar.getTabAt(1).select();
          break;
        case "cdnTransfers":
          mMainTabBar.getTabAt(2).select();
          break;
        case "cdnCartes":
          mMainTabBar.getTabAt(3).select();
          break;
        // Any identifier outside the four tab identifiers highlights the menu tab at position 4.
        default:
          mMainTabBar.getTabAt(4).select();
          break;
      }
    }


  }

  public void hideTabs() {

    // Only a visible strip is cleared, hidden and faded out; a hidden one keeps its tabs.
    if (mTabLayout != null && mTabLayout.getVisibility() == View.VISIBLE) {
      mTabLayout.removeAllTabs();
      mTabLayout.setVisibility(View.GONE);
      mTabLayout.animate().alpha(0f).setDuration(400);
    }

  }

  public void hideTabsLayoutIfContainsTabs() {
    // A strip with a single tab stays as it is.
    if (mTabLayout != null && mTabLayout.getTabCount() > 1) {
      mTabLayout.setVisibility(View.GONE);
    }
  }

  /**
   * @param menuEntries : list of tabs
   */
  public void showTabs(List<SubMenuEntry> menuEntries, boolean isTabSelected) {

    // Without a tapped tab the remembered entry is cleared, so no rebuilt tab is colored as
    // selected.
    if (!isTabSelected)
      currentSelectedTabMenuEntry = null;

    if (menuEntries != null && !menuEntries.isEmpty()) {
      // Marks the rebuild so the first automatic selection only recolors.
      isFirstStart = true;
      mTabLayout.setVisibility(View.VISIBLE);
      mTabLayout.removeAllTabs();
      mTabLayout.setSelectedTabIndicatorHeight(0);

      // Create all tabs
      for (SubMenuEntry menuEntry : menuEntries) {
        // Hidden entries get no tab, so tab positions may differ from list positions.
        if (menuEntry.isHidden()) {
          continue;
        }
        TabLayout.Tab tab = mTabLayout.newTab();
        tab.setTag(menuEntry);
        tab.setCustomView(getCustomTab(menuEntry));
        mTabLayout.addTab(tab);

        selectCurrentTabMenuEntry(tab);
      }

      // Registers this activity for tab events after all tabs exist; a null or empty list keeps
      // the old strip but still re-enables its tabs.
      mTabLayout.addOnTabSelectedListener(this);
      mTabLayout.animate().alpha(1f).setDuration(400);
    }

    disableTabs(false);

  }

  public void showTabsLayoutIfContainsTabs() {
    if (mTabLayout != null && mTabLayout.getTabCount() > 1) {
      mTabLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * select tab corresponding to menu entry selected
   *
   * @param tab : tab being created
   */
  private void selectCurrentTabMenuEntry(TabLayout.Tab tab) {
    // A tab is colored selected when its action request equals the remembered entry's request;
    // nothing changes when either entry is null.
    MenuEntry menuEntryTab = (MenuEntry) tab.getTag();

    if (menuEntryTab != null && currentSelectedTabMenuEntry != null) {

      if (menuEntryTab.getActionRequest() != null && currentSelectedTabMenuEntry.getActionRequest() != null
              && menuEntryTab.getActionRequest().equals(currentSelectedTabMenuEntry.getActionRequest())) {
        TabDrawableUtils.updateTabSelectionColor(tab, true);
      } else {
        TabDrawableUtils.updateTabSelectionColor(tab, false);
      }
    }

  }

  /**
   * Set by showTabs, cleared by onTabUnselected, read by handleTabSelection.
   */
  private boolean isFirstStart;

  public void onTabSelected(TabLayout.Tab tab) {
    // handleTabSelection is only used for tab pos change,
    // state change is handled by 'manageTabsFromController'

    handleTabSelection(tab);

  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {
    // After any unselection, later selections run their tab actions.
    isFirstStart = false;
  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {
    // Reselecting always runs the tab's action, even right after a rebuild.
    handleTabAction(tab);
  }


  /**
   * Handle Hardware Back Key event ( we may want to forward it to a fragment based on it's current state)
   */
  @Override
  public void onBackPressed() {


    // Order: notification panel, drawer, tutorial slider, feature fragment handler, then the top
    // controller's own back observable. Only one step runs per press.
    if (mNotificationContainer != null && mNotificationContainer.getVisibility() == View.VISIBLE) {
      hideStateCloche();
      return;
    }
    if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
      mDrawerLayout.closeDrawers();

    } else if (sliderRelativeLayout != null && sliderRelativeLayout.getVisibility() == View.VISIBLE) {
      hideSlider();
    } else {
      // When the feature fragment received the message, nothing else happens.
      if (shouldPopTeldatecFragment()) {
        // Teldatec Feature handles the back pressed event by itself and pop it's controller.
      } else {
        //We notify the user of the topController back button pressed
        if (BaseTemplate.getApplicationContext().getTopController() != null && BaseTemplate.getApplicationContext() != null) {

          // The top controller returns an observable that runs only when subscribed here; null
          // means it has nothing to do.
          Observable topBack = BaseTemplate.getApplicationContext().getTopController().onBackPressed(null);
          if (topBack != null)
            topBack.subscribe(new DefaultObserver<ActionResult>());
        }

      }
    }
  }

  @Override
  public View getCustomPopupView(String title, String message, String positiveButton, String negativeButton
          , DialogSubscriberWrapper dialogWrapper) {
    // The framework's popup hook uses the custom layout built below.
    return createPopupCustomView(title, message, positiveButton, negativeButton, dialogWrapper);

  }

  /**
   * @param title          : the title of the popup to display
   * @param message        : the message of the popup
   * @param positiveButton : the title of the positive button
   * @param negativeButton : the title of the negative button
   * @param dialogWrapper  : wrapper to consume popup response events
   * @return a View to display as a popup
   * <p>
   * can return null if an error occurs during View creation
   */
  private View createPopupCustomView(String title, String message, String positiveButton,
                                     String negativeButton, final DialogSubscriberWrapper dialogWrapper) {

    // The subscriber is held weakly; if it is already gone no view is built and null is returned.
    WeakReference subscriberWeakRef = new WeakReference<>(dialogWrapper.getSubscriber());

    if (subscriberWeakRef.get() == null) {
      return null;
    }

    // Inflated with the application context, not the activity.
    View popupView =
            View.inflate(BasePlugin.getPluginContext().getApplication(), R.layout.dialog_base_fragment, null);

    if (popupView == null) {

      ((Subscriber) subscriberWeakRef.get()).onError(new IllegalArgumentException("Unable to inflate the alert custom view. Bad layoutId ?"));

      return null;
    }

    TextView alertTitle = popupView.findViewById(R.id.alertTitle);
    TextView alertMessage = popupView.findViewById(R.id.alertMessage);

    FontUtils.applyCustomFont(alertMessage, FontUtils.TYPEFACE.HelveticaNeuelEx(this),
            FontUtils.TYPEFACE.HelveticaNeuelEx(this));

    // The title is hidden unless non-empty; buttons with empty labels are hidden. Negative and
    // close report CANCELED with -1, positive SUCCEED with 0.
    alertTitle.setVisibility(View.GONE);
    if (!TextUtils.isEmpty(title)) {
      alertTitle.setText(title);
      alertTitle.setVisibility(View.VISIBLE);
    }
    alertMessage.setText(message);

    if (!TextUtils.isEmpty(negativeButton)) {
      Button negativeButtonView = popupView.findViewById(R.id.negativeButton);
      negativeButtonView.setText(negativeButton);
      negativeButtonView.setOnClickListener(new OnClickListener(dialogWrapper, ActionResult.ActionResultState.CANCELED, -1));
    } else {
      popupView.findViewById(R.id.negativeButton).setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(positiveButton)) {
      Button positiveButtonView = popupView.findViewById(R.id.positiveButton);
      positiveButtonView.setText(positiveButton);
      positiveButtonView.setOnClickListener(new OnClickListener(dialogWrapper, ActionResult.ActionResultState.SUCCEED, 0));
    } else {
      popupView.findViewById(R.id.positiveButton).setVisibility(View.GONE);
    }

    AppCompatImageView closeButton = popupView.findViewById(R.id.dialog_closeBtn);

    if (closeButton != null) {

      closeButton.setOnClickListener(new OnClickListener(dialogWrapper, ActionResult.ActionResultState.CANCELED, -1));

    }


    return popupView;
  }

  private boolean shouldPopTeldatecFragment() {
    // Acts only when the last fragment's class has the feature controller's simple name; its last
    // child gets a MESSAGE_BACK_PRESSED through its "mHandler" field.
    Fragment currentFragment = getTopDisplayedFragment();
    Fragment currentFeatureFragment = null;
    boolean ret = false;
    if (currentFragment != null) {
      boolean isInFeatureFragment = currentFragment.getClass().getSimpleName().equals("TeldatecController");
      if (isInFeatureFragment) {
        // The current fragment might belong to the Teldatec feature,
        // we need to check if it has child Fragments
        List<Fragment> fragmentList = getFragmentChildren(currentFragment);
        if (fragmentList != null && !fragmentList.isEmpty()) {
          //Get the last child fragment ( dealing with 1 nested fragment only )
          currentFeatureFragment = fragmentList.get(fragmentList.size() - 1);
          if (currentFeatureFragment != null) {
            Message msg = new Message();
            msg.what = MESSAGE_BACK_PRESSED;
            // True as soon as the field is found, even when the handler in it is null.
            ret = sendMessageViaReflection(currentFeatureFragment, "mHandler", msg);
          }
        }
      }
    }
    return ret;
  }

  private Fragment getTopDisplayedFragment() {
    // The last fragment in the manager list is treated as the top one; an empty list gives null.
    List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
    Fragment result = null;
    if (fragmentList != null && !fragmentList.isEmpty()) {
      result = fragmentList.get(fragmentList.size() - 1);
    }
    return result;
  }

  private List<Fragment> getFragmentChildren(Fragment currentFragment) {
    List<Fragment> fragmentList = null;
    // Children are read only from an added fragment; otherwise null is returned.
    if (currentFragment.isAdded()) {
      fragmentList = currentFragment.getChildFragmentManager().getFragments();
    }
    return fragmentList;
  }

  private boolean sendMessageViaReflection(Object instance, String objectName, Message msg) {
    List<Field> fields = new LinkedList<Field>();
    // Fields of the class and all superclasses are searched in order and the first with the name
    // gets the message.
    fields = getAllFields(fields, instance.getClass());
    for (Field field : fields) {
      field.setAccessible(true);
      if (field.getName().equals(objectName)) {

        try {
          Handler handler = (Handler) field.get(instance);
          if (handler != null) {
            handler.sendMessage(msg);
          }
        } catch (IllegalAccessException e) {
          CdnLog.d(TAG, e.getMessage(), e);
        }
        // Returns true once the field is found, whether or not the message was sent; false means
        // no field had that name.
        return true;
      }
    }
    return false;
  }

  private List<Field> getAllFields(List<Field> fields, Class<?> type) {
    // Recurses up the superclass chain until Object's null superclass.
    fields.addAll(Arrays.asList(type.getDeclaredFields()));
    if (type.getSuperclass() != null) {
      fields = getAllFields(fields, type.getSuperclass());
    }
    return fields;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A photo pick result goes to the last child fragment of the named camera class as
    // MESSAGE_BROWSE_PICK, carrying the result code and the data URI as a string when present.
    if (requestCode == TELDATEC_BROWSE_PHOTO_REQUEST_CODE) {
      Fragment topDisplayedFragment = getTopDisplayedFragment();
      if (topDisplayedFragment != null) {
        List<Fragment> fragmentList = getFragmentChildren(topDisplayedFragment);
        if (fragmentList != null && !fragmentList.isEmpty()) {
          Fragment currentFeatureFragment = fragmentList.get(fragmentList.size() - 1);
          if (currentFeatureFragment != null && currentFeatureFragment.getClass().getSimpleName().equals("FraisCameraContent")) {
            Message msg = new Message();
            msg.what = MESSAGE_BROWSE_PICK;
            Bundle extras = new Bundle();
            extras.putInt("resultCode", resultCode);
            if (data != null && data.getData() != null) {
              extras.putString("data", data.getData().toString());
            }
            msg.setData(extras);
            sendMessageViaReflection(currentFeatureFragment, "mPhotoHandler", msg);
          } else {
            CdnLog.d(TAG, "currentFragment seems to be null");
          }
        }
      }
    }
  }

  /**
   * Implementation of new navigation bottom tab bar on home page.
   * Tab bar actions are ignored while a tab is selected programmatically.
   *
   * @see #highlighTabBarMenuItem(String)
   * @see #selectedTabBarMenuItemByPos(int)
   */

  private Boolean isOnNoActionMode = false;
  /**
   * Position of the last tab left, updated on every unselection.
   */
  private int lastTabPosBeforeMenuSelect = 0;

  /**
   * Bar starts hidden; positions 0 to 3 click the tabBarIdMenu item at that index, position 4
   * opens the page menu, and each event lowers isOnNoActionMode afterwards.
   */
  public void setupMainTabBarLayout() {
    // tab bar layout item
    mMenuContainer = findViewById(R.id.main_menu_fragment_container);
    mMainTabBar = findViewById(R.id.main_tabbar);

    mMainTabBar.setVisibility(View.GONE);
    mMainTabBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        synchronized (isOnNoActionMode) {
          if (!isOnNoActionMode) {

            int pos = tab.getPosition();
            switch (pos) {
              case 0:
              case 1:
              case 2:
              case 3:
                BasePlugin.getPluginContext().simulateClickOnMenuItem(tabBarIdMenu.get(pos));
                break;
              case 4:
                showPageMenu();
            }

          }
          isOnNoActionMode = false;
        }


      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        int pos = tab.getPosition();
        lastTabPosBeforeMenuSelect = pos;
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {


        synchronized (isOnNoActionMode) {
          if (!isOnNoActionMode) {
            int pos = tab.getPosition();
            // Reselecting the menu tab opens the page menu, or goes back when a page menu or sub
            // page menu is already displayed.
            if (pos == 4) {
              if (!(BasePlugin.getPluginContext().getDisplayedController() instanceof PageMenuController) &&
                      !(BasePlugin.getPluginContext().getDisplayedController() instanceof SubPageMenuController)) {
                showPageMenu();
              } else {
                onBackPressed();
              }
            }
          }
          isOnNoActionMode = false;
        }
      }
    });
  }

  public void setSelectionMySpace(boolean shouldBeSelected) {
    // Selected means a press goes back instead of opening my space.
    mySpaceLayout.setSelected(shouldBeSelected);
  }

  private static void showPageMenu() {
    // Page menu and my space are pushed with history; subscribe without an observer discards the
    // result.
    BasePlugin.getPluginContext().navigateToWithStack(new NavigationRequest(OriginalCDNTemplate.getConsumedNavigation("PageMenuController"))).subscribe();
  }

  private static void showMySpace() {
    BasePlugin.getPluginContext().navigateToWithStack(new NavigationRequest(OriginalCDNTemplate.getConsumedNavigation("MySpaceController"))).subscribe();
  }

  private Snackbar getSnackbar() {
    // Built once and anchored to the main layout, with single-line centered white text on the
    // framboise background.
    if (snackbar == null) {
      snackbar = Snackbar.make(mMainLayout, "", Snackbar.LENGTH_LONG);
      View view = snackbar.getView();
      TextView textView = view.findViewById(com.google.android.material.R.id.snackbar_text);
      textView.setTextSize(14.0f);
      textView.setMaxLines(1);
      textView.setGravity(Gravity.CENTER);

      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setGravity(Gravity.CENTER_VERTICAL);

      } else {
        textView.setGravity(Gravity.CENTER);
      }

      textView.setTextColor(ContextCompat.getColor(this, R.color.white));
      view.setBackgroundColor(ContextCompat.getColor(this, R.color.framboise));
    }
    return snackbar;
  }

  @Override
  public Observable<ActionResult> showToastMessage(String message) {
    // The callable runs when subscribed, on the subscribing thread, since no subscribeOn is
    // applied; observeOn only moves the emitted result to the main thread. An empty message gives
    // FAILED.
    return Observable.fromCallable(() -> {
      snackbar = getSnackbar();
      if (!TextUtils.isEmpty(message) && mMainLayout != null && snackbar != null) {
        snackbar.setText(message);
        snackbar.show();
        return new ActionResult(ActionResult.ActionResultState.SUCCEED);
      }
      return new ActionResult(ActionResult.ActionResultState.FAILED);
    }).observeOn(AndroidSchedulers.mainThread());
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    // Views are wired here, after onCreate's setContentView; the debug drawer needs them, so it
    // follows.
    setupViews();

    if (Boolean.parseBoolean(OriginalCDNTemplate.getConfiguration("debugMode"))) {
      setupDrawerMenu();
    }

    // Registering as navigation delegate comes after setup so navigation finds the views ready.
    BaseTemplate.getApplicationContext().setNavigationDelegate(this);

    mPermissionsSystem = new PermissionsSystem();

  }

  @Override
  public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
    // Variant used for persistable state; it resyncs the drawer toggle set up in setupViews or
    // setupDrawerMenu.
    super.onPostCreate(savedInstanceState);

    // Sync the toggle state after onRestoreInstanceState has occurred.
    mDrawerToggle.syncState();

  }

}
