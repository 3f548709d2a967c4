/*
 * Template plugin that publishes its commands and navigation controllers under names read from the
 * toc_descriptor resource. It reacts to app events by driving the main controller's UI: tab bar,
 * toolbar, logout and cloche buttons, splash screen and progress views. onEvent is the single
 * entry point for events and acts only once the main controller is an OriginalCDNMainController;
 * custom events are split by info key into the handle methods. Login state lives in the shared
 * global variable "isAuth", read by istAuth, and two static flags carry profile and app-link
 * confirmations forward to the next ON_LOGIN.
 */
package com.ixrito.templateoriginalcdn;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.ApplicationContext;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.plugin.ConsumedNavigationName;
import com.ixrito.composer.coreapi.plugin.ExposedCommandName;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.composer.coreapi.plugin.PluginDescriptionHelper;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.plugincdnwebview.navigation.WebViewController;
import com.ixrito.templateoriginalcdn.command.HideInbentaCommand;
import com.ixrito.templateoriginalcdn.command.IndexSouscrireProdHasAuthCommand;
import com.ixrito.templateoriginalcdn.command.OpenPageMenuCommand;
import com.ixrito.templateoriginalcdn.command.ShowTutorialCommand;
import com.ixrito.templateoriginalcdn.command.SimulateurEpargneLogementCommand;
import com.ixrito.templateoriginalcdn.command.SimulateurLivretEpargneCommand;
import com.ixrito.templateoriginalcdn.command.ValidateConsentCommand;
import com.ixrito.templateoriginalcdn.command.biometric.OpenActivateBioPopinCommand;
import com.ixrito.templateoriginalcdn.command.biometric.authent.CheckBioAvailableOnDeviceCommand;
import com.ixrito.templateoriginalcdn.command.biometric.authent.CheckBioTokenAvailableCommand;
import com.ixrito.templateoriginalcdn.command.biometric.authent.CheckEnrolementBioDeviceCommand;
import com.ixrito.templateoriginalcdn.command.biometric.authent.GetBioTokenCommand;
import com.ixrito.templateoriginalcdn.command.biometric.enrolement.DeleteBIOTokenCommand;
import com.ixrito.templateoriginalcdn.command.biometric.enrolement.DeletePDCTokenCommand;
import com.ixrito.templateoriginalcdn.command.biometric.enrolement.SaveBIOTokenCommand;
import com.ixrito.templateoriginalcdn.command.biometric.enrolement.SavePDCTokenCommand;
import com.ixrito.templateoriginalcdn.command.indexMailTabCommand;
import com.ixrito.templateoriginalcdn.command.indexRendezvousCommand;
import com.ixrito.templateoriginalcdn.command.secure.ActivateSecureFlagCommand;
import com.ixrito.templateoriginalcdn.command.secure.DesactivateSecureFlagCommand;
import com.ixrito.templateoriginalcdn.helpers.MiscHelper;
import com.ixrito.templateoriginalcdn.menu.MySpaceController;
import com.ixrito.templateoriginalcdn.menu.PageMenuController;
import com.ixrito.templateoriginalcdn.menu.SubPageMenuController;
import com.ixrito.templateoriginalcdn.views.SubPageController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OriginalCDNTemplate extends BaseTemplate {

    private static final String TAG = "OriginalCDNTemplate";

    public static final String IS_FIRST_AUTH_DONE_KEY = "IS_FIRST_AUTH_DONE_KEY";

    public static final String SHARED_PREF_APP_BIO = "SHARED_PREF_APP_BIO";
    public static final String TAG_AUTHENT_PDC_TOKEN = "TAG_AUTHENT_PDC_TOKEN";
    public static final String TAG_AUTHENT_BIO_TOKEN = "TAG_AUTHENT_BIO_TOKEN";
    public static final String TAG_AUTHENT_BIO_ENCRYPT_IV = "TAG_AUTHENT_BIO_ENCRYPT_IV";
    public static final String TAG_SECRET_KEY_NAME = "TAG_SECRET_KEY_NAME";
    public static final String TAG_AUTHENT_BIO_META = "TAG_AUTHENT_BIO_META";
    /**
     * Resource id of the plugin descriptor; the constructor and every static lookup below use this
     * same id.
     */
    private static final int DESCRIPTOR_FILE_RES_ID = R.raw.toc_descriptor;

    /**
     * Static, so shared by every instance. ON_APPLINK_CONFIRMED and ON_PROFILE_CONFIRMED set these
     * flags, and the next ON_LOGIN reads them and resets both to false to decide whether login
     * jumps to the dashboard.
     */
    private static boolean isOnAppLinkView = false;
    private static boolean isOnProfilChanged = false;

    public OriginalCDNTemplate(ApplicationContext applicationContext, PluginContext pluginContext) {
        super(applicationContext, pluginContext);
        // Hands DESCRIPTOR_FILE_RES_ID to the descriptor helper; getPluginDescriptor later asks
        // for the descriptor by that same id.
        PluginDescriptionHelper.initInstance(BasePlugin.sPluginContext, DESCRIPTOR_FILE_RES_ID);
    }

    public static String getColor(String key) {
        // Colors, configuration and translations are looked up by this plugin's descriptor acronym
        // together with the key.
        return BasePlugin.getColor(getPluginDescriptor().getAcronym(), key);
    }

    public static String getConfiguration(String key) {
        return BasePlugin.getConfiguration(getPluginDescriptor().getAcronym(), key);
    }

    public static ConsumedCommandName getConsumedCommand(String name) {
        // This and the three name lookups below resolve a name against this plugin's descriptor.
        return PluginDescriptionHelper.getConsumedCommand(getPluginDescriptor(), name);
    }

    public static ConsumedNavigationName getConsumedNavigation(String name) {
        return PluginDescriptionHelper.getConsumedNavigation(getPluginDescriptor(), name);
    }

    public static ExposedCommandName getExposedCommand(String name) {
        return PluginDescriptionHelper.getExposedCommand(getPluginDescriptor(), name);
    }

    public static ExposedNavigationName getExposedNavigation(String name) {
        return PluginDescriptionHelper.getExposedNavigation(getPluginDescriptor(), name);
    }

    private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor() {
        return PluginDescriptionHelper.getDescriptor(DESCRIPTOR_FILE_RES_ID);
    }

    public static String getTranslation(String key) {
        return BasePlugin.getTranslation(getPluginDescriptor().getAcronym(), key);
    }

    private void goToDashboard() {
        // Plain click on the dashboard menu item, unlike the root variant that ON_LOGIN uses after
        // a profile change.
        BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnNewDashboard");
    }

    private void handleCustomEvents(Event event) {
        // Each key acts only when its value is non-empty, and the handlers react only to "true" or
        // "false", so any other value is ignored. Example: hide_logout_button=true hides the
        // logout button, the cloche button and the cloche state.
        String strStopProgress = event.getInfo("hide_logout_progressbar");
        String strStopButton = event.getInfo("hide_logout_button");
        String strUpdateMenu = event.getInfo("update_menu");
        String strShowLoading = event.getInfo("show_loading_view");

        if (!TextUtils.isEmpty(strStopButton)) {
            handleLogoutButtonEvent(strStopButton);
        }

        if (!TextUtils.isEmpty(strStopProgress)) {
            handleProgressbarEvent(strStopProgress);
        }

        if (!TextUtils.isEmpty(strUpdateMenu)) {
            handleMenuUpdateEvent(strUpdateMenu);
        }

        if (!TextUtils.isEmpty(strShowLoading)) {
            handleShowLoadingView(strShowLoading);
        }

        // Runs after all four keys are read, so every handler sees the event's info before it is
        // cleared.
        event.clearInfo();
    }

    private void handleLogoutButtonEvent(String stringStopButton) {
        // Reached only through onEvent, which has already checked that mMainController is an
        // OriginalCDNMainController, so the casts below hold on that path.
        if (mMainController == null) {
            return;
        }

        // "false" shows the two buttons but does not restore the cloche state that "true" hides.
        if ("true".equals(stringStopButton)) {
            ((OriginalCDNMainController)mMainController).hideLogoutButton();
            ((OriginalCDNMainController)mMainController).hideClocheButton();
            ((OriginalCDNMainController)mMainController).hideStateCloche();
        } else if ("false".equals(stringStopButton)) {
            ((OriginalCDNMainController)mMainController).showLogoutButton();
            ((OriginalCDNMainController)mMainController).showClocheButton();
        }
    }

    private void handleMenuUpdateEvent(String stringUpdateMenu) {
        if (mMainController == null) {
            return;
        }

        // Only "true" reloads the list; "false" does nothing.
        if ("true".equals(stringUpdateMenu)) {
            mMainController.reloadUIList();
        }
    }

    private void handleProgressbarEvent(String stringStopProgress) {
        if (mMainController == null) {
            return;
        }

        // The key says hide, so "true" hides the logout progress bar and "false" shows it.
        if ("true".equals(stringStopProgress)) {
            ((OriginalCDNMainController)mMainController).hideLogoutProgressBar();
        } else if ("false".equals(stringStopProgress)) {
            ((OriginalCDNMainController)mMainController).showLogoutProgressBar();
        }
    }

    private void handleShowLoadingView(String stringShowLoading) {
        if (mMainController == null) {
            return;
        }

        // "true" shows the main progress view, and "false" hides it.
        if ("true".equals(stringShowLoading)) {
            ((OriginalCDNMainController)mMainController).showMainProgress();
        } else if ("false".equals(stringShowLoading)) {
            ((OriginalCDNMainController)mMainController).hideMainProgress();
        }
    }

    public static boolean istAuth() {
        // Tests presence, not value. ON_LOGIN stores true and ON_LOGOUT or ON_AUTHENT_KO store
        // null, so any stored value, even false, counts as authenticated.
        return BasePlugin.getPluginContext().getSharedGlobalVariable("isAuth") != null;
    }

    private void saveCurrentProfil() {
        // Broadcasts ON_NEW_COOKIES through the plugin context; ON_LOGIN calls this first.
        Event event = EventType.ON_NEW_COOKIES.getEvent();
        BasePlugin.getPluginContext().sendEvent(event);
    }

    private void setSelectedProfileExist() {
        // Set on each login and never cleared in this class.
        BasePlugin.getPluginContext().setSharedGlobalVariable("isSelectedProfileExist", true);
    }

    @Override
    public List<ActionIntent> getCommandIntents() {
        List<ActionIntent> list = new ArrayList<ActionIntent>();

        // Each of the 20 entries pairs the command name exposed by the descriptor with the class
        // that handles it; the string is the name looked up in the descriptor.
        list.add(new ActionIntent(getExposedCommand("ShowTutorialCommand"), ShowTutorialCommand.class));
        list.add(new ActionIntent(getExposedCommand("HideInbentaCommand"), HideInbentaCommand.class));
        list.add(new ActionIntent(getExposedCommand("OpenPageMenuCommand"), OpenPageMenuCommand.class));
        list.add(new ActionIntent(getExposedCommand("ValidateConsentCommand"), ValidateConsentCommand.class));
        list.add(new ActionIntent(getExposedCommand("SavePDCTokenCommand"), SavePDCTokenCommand.class));
        list.add(new ActionIntent(getExposedCommand("SaveBIOTokenCommand"), SaveBIOTokenCommand.class));
        list.add(new ActionIntent(getExposedCommand("DeletePDCTokenCommand"), DeletePDCTokenCommand.class));
        list.add(new ActionIntent(getExposedCommand("DeleteBIOTokenCommand"), DeleteBIOTokenCommand.class));
        list.add(new ActionIntent(getExposedCommand("CheckBioAvailableOnDeviceCommand"), CheckBioAvailableOnDeviceCommand.class));
        list.add(new ActionIntent(getExposedCommand("CheckBioTokenAvailableCommand"), CheckBioTokenAvailableCommand.class));
        list.add(new ActionIntent(getExposedCommand("CheckEnrolementBioDeviceCommand"), CheckEnrolementBioDeviceCommand.class));
        list.add(new ActionIntent(getExposedCommand("GetBioTokenCommand"), GetBioTokenCommand.class));
        list.add(new ActionIntent(getExposedCommand("ActivateSecureFlagCommand"), ActivateSecureFlagCommand.class));
        list.add(new ActionIntent(getExposedCommand("DesactivateSecureFlagCommand"), DesactivateSecureFlagCommand.class));
        list.add(new ActionIntent(getExposedCommand("OpenActivateBioPopinCommand"), OpenActivateBioPopinCommand.class));
        list.add(new ActionIntent(getExposedCommand("IndexSouscrireProdHasAuthCommand"), IndexSouscrireProdHasAuthCommand.class));
        list.add(new ActionIntent(getExposedCommand("SimulateurLivretEpargneCommand"), SimulateurLivretEpargneCommand.class));
        list.add(new ActionIntent(getExposedCommand("SimulateurEpargneLogementCommand"), SimulateurEpargneLogementCommand.class));
        list.add(new ActionIntent(getExposedCommand("indexRendezvousCommand"), indexRendezvousCommand.class));
        list.add(new ActionIntent(getExposedCommand("indexMailTabCommand"), indexMailTabCommand.class));

        return list;
    }

    @Override
    public List<MenuEntry> getMainMenuEntries() {
        // This template adds no entries to the main menu.
        return Collections.emptyList();
    }

    @Override
    public List<ActionIntent> getNavigationIntents() {
        List<ActionIntent> list = new ArrayList<ActionIntent>();

        // Same pairing as getCommandIntents, for the four navigation controllers.
        list.add(new ActionIntent(getExposedNavigation("MySpaceController"), MySpaceController.class));
        list.add(new ActionIntent(getExposedNavigation("PageMenuController"), PageMenuController.class));
        list.add(new ActionIntent(getExposedNavigation("SubPageMenuController"), SubPageMenuController.class));
        list.add(new ActionIntent(getExposedNavigation("SubPageController"), SubPageController.class));

        return list;
    }

    @Override
    public void onEvent(Event event) {
        OriginalCDNMainController ctrl = null;
        // Every event, ON_START included, is ignored until mMainController is an
        // OriginalCDNMainController, so confirmations sent earlier do not set the static flags.
        if (mMainController instanceof OriginalCDNMainController) {
            ctrl = (OriginalCDNMainController) mMainController;
        }

        if (ctrl == null) {
            return;
        }

        // Event types without a case here are ignored.
        switch (event.getType()) {
            case ON_START:
                CdnLog.i(TAG, "OriginalCDNTemplate started");
                break;
            case ON_LOGIN:
                // Example: ON_PROFILE_CONFIRMED followed by ON_LOGIN opens the dashboard as root.
                // If ON_APPLINK_CONFIRMED also arrived before the login, no redirect happens. Both
                // flags are reset either way.
                saveCurrentProfil();
                setSelectedProfileExist();
                BasePlugin.getPluginContext().setSharedGlobalVariable("isAuth", true);
                ctrl.showTabbar();
                ctrl.showToolbar(true);
                ctrl.showTabsLayoutIfContainsTabs();
                ctrl.showLogoutButton();
                ctrl.showClocheButton();
                ctrl.showMySpaceLayout();
                if(isOnProfilChanged && !isOnAppLinkView) {
                    BasePlugin.getPluginContext().simulateClickOnMenuItemAsRoot("cdnNewDashboard");
                }
                isOnProfilChanged = false;
                isOnAppLinkView = false;
                break;
            case ON_PROFILE_CONFIRMED: {
                isOnProfilChanged = true;
                break;
            }
            case ON_APPLINK_CONFIRMED: {
                isOnAppLinkView = true;
                break;
            }
            case PERFORM_LOGOUT:
                ctrl.logout();
                break;
            case SIMULATE_ON_BACKPRESS_CONTROLLER:
                ctrl.onBackPressed();
                break;
            case ON_BACKPRESS_PROFIL:
                ctrl.setSelectionMySpace(false);
                break;
            case ON_LOGOUT:
                ctrl.goToListProfiles();
                // falls through to also clear the authenticated state

            case ON_AUTHENT_KO:
                // Clears "isAuth" and hides the tab bar, and when the top controller is a
                // PageMenuController or SubPageMenuController the dashboard item is clicked. The
                // logout, cloche and cloche-state views are hidden only when multi-profile is
                // inactive; when it is active they stay visible.
                ctrl.hideLogoutProgressBar();
                BasePlugin.getPluginContext().setSharedGlobalVariable("isAuth", null);
                ctrl.hideTabbar();
                if (getApplicationContext().getTopController() != null && (getApplicationContext().getTopController() instanceof PageMenuController || getApplicationContext().getTopController() instanceof SubPageMenuController)) {
                    BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnNewDashboard");
                }
                if (!MiscHelper.isMultiProfileActive()) {
                    ctrl.hideLogoutButton();
                    ctrl.hideClocheButton();
                    ctrl.hideStateCloche();
                }
                break;
            case ON_REFRESH_RING_BUTTON:
                ctrl.initClocheButton();
                break;
            case ON_SHOW_SPLASHSCREEN: {
                ctrl.showSplashScreen();
                break;
            }
            case ON_CLOSE_SPLASHSCREEN: {
                ctrl.closeSplashScreen();
                break;
            }
            case ON_CUSTOM_EVENT:
                handleCustomEvents(event);
                break;

            // Entering a profile clicks the dashboard item and shows the logout button, without
            // touching "isAuth".
            case ON_ENTER_PROFILE:
                goToDashboard();
                ctrl.showLogoutButton();
                break;
            case ON_EXIT_PROFILE:
                ctrl.hideLogoutProgressBar();
                break;
            case ON_UPDATE_TELDATEC_TITLE_EVENT: {
                ctrl.showTitle(event.getInfo("teldatec_title"));
                break;
            }
            case ON_RELOAD_TAB:
                // Only the first fragment of the support fragment manager is considered. Tabs are
                // rebuilt only when that fragment is a WebViewController whose request has a main
                // menu entry with sub-menu entries; a null anywhere in that chain skips the
                // reload.
                if (this.mMainController == null || this.mMainController.getSupportFragmentManager().getFragments() == null) {
                    break;
                }
                List<Fragment> fragments = this.mMainController.getSupportFragmentManager().getFragments();
                boolean existFragment = fragments.size() >= 1 && fragments.get(0) != null;
                if (existFragment && fragments.get(0) instanceof WebViewController) {
                    WebViewController web = (WebViewController) fragments.get(0);
                    if (web.getRequest() != null && web.getRequest().getMainMenuEntry() != null && web.getRequest().getMainMenuEntry().getSubMenuEntries() != null) {
                        ((OriginalCDNMainController) this.mMainController).manageTabsFromController(getApplicationContext().getTopController(), web);
                    }
                }
                break;
        }
    }
}
