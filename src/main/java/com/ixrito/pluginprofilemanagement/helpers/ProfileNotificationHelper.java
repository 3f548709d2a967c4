package com.ixrito.pluginprofilemanagement.helpers;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.models.SubMenuEntry;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedNavigationName;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Helper for profile push notifications
 */
public final class ProfileNotificationHelper {

    /**
     * Compared against the "buttonIndex" of the popup result, so the accept button must be the
     * first button passed to displayPopup.
     */
    private static final int                    USER_CLICKED_CONTINUE = 0;

    // because notification includes the profile concerned if multitenant is activated, we need
    // to memorize the fact that the notification is not the same as currently selected profile
    private static boolean wrongProfileReceivedNotification;

    private ProfileNotificationHelper() {
        // use as a pure helper
    }

    /**
     * Emits true only when the current profile has at least one pending transaction; a count of
     * zero emits false.
     */
    private static Observable<Boolean> checkForCurrentUserPendingTransactions() {
        return ProfileHelper.getTransactionsCountForProfile(ProfileHelper.getCurrentProfileId())
                .flatMap(handlePendingTransactionsCountResult());
    }

    /**
     * An empty or null seaId skips the webview and opens the "cdnNewDashboard" menu item instead.
     * Otherwise the webview URL is "{wsBaseUrl}" followed by seaId, e.g. seaId "abc" gives
     * "{wsBaseUrl}abc".
     */
    private static void createNavigationRequestForPushNotification(final String seaId, final String idMenu){

        if (!TextUtils.isEmpty(seaId)) {
            final NavigationRequest request = new NavigationRequest(ExposedNavigationName.getUnsafeExposedNavigationName("webview/default"));
            final MenuEntry firstLevelMenuEntry = MenuEntryHelper.getMenuEntryByIdentifier(idMenu, BaseTemplate.getApplicationContext().getMainMenuEntries());
            request.getParameters().putString("insideUrl", String.format("{wsBaseUrl}%s", seaId));

            if (firstLevelMenuEntry != null) {
                request.setMainMenuEntry(firstLevelMenuEntry);

                // FIXME corner case to manage when menu is not in sub menu
                final MenuEntry menuEntryBySea = getSubMenuEntryWith(String.format("{wsBaseUrl}%s", seaId), firstLevelMenuEntry);

                // Header title, method and accessibility title come from the first sub-entry of
                // the menu whose "insideUrl" matches the built URL exactly.
                if (menuEntryBySea != null) {
                    request.getParameters().putString("headerTitle", menuEntryBySea.getActionRequest().getParameters().getString("headerTitle"));
                    request.getParameters().putString("method", menuEntryBySea.getActionRequest().getParameters().getString("method"));
                    request.getParameters().putString("accessibilityHeaderTitle", menuEntryBySea.getActionRequest().getParameters().getString("accessibilityHeaderTitle"));
                } else{
                   // Sometimes there is no item in menu corresponding to the entered SEA in the push notification.
                    // in this case, we check if the menu itself has headerTitle and method parameter
                    if(firstLevelMenuEntry.getActionRequest() != null && firstLevelMenuEntry.getActionRequest().getParameters() != null
                            && firstLevelMenuEntry.getActionRequest().getParameters().containsKey("headerTitle") &&
                            firstLevelMenuEntry.getActionRequest().getParameters().containsKey("method"))
                    {
                        request.getParameters().putString("headerTitle", firstLevelMenuEntry.getActionRequest().getParameters().getString("headerTitle"));
                        request.getParameters().putString("method", firstLevelMenuEntry.getActionRequest().getParameters().getString("method"));
                        request.getParameters().putString("accessibilityHeaderTitle", firstLevelMenuEntry.getActionRequest().getParameters().getString("accessibilityHeaderTitle"));
                    }else{
                        // finally, if nothing is found, display the webview the first item in the menu
                        request.setMainMenuEntry(BaseTemplate.getApplicationContext().getMainMenuEntries().get(0));
                        request.getParameters().putString("headerTitle", "");
                        request.getParameters().putString("accessibilityHeaderTitle", "");
                    }
                }
            }
            else{
                // With no matching menu and an empty or null main menu, the request is sent
                // without a main menu entry.
                if(BaseTemplate.getApplicationContext().getMainMenuEntries() != null && BaseTemplate.getApplicationContext().getMainMenuEntries().size() > 0){
                    request.setMainMenuEntry(BaseTemplate.getApplicationContext().getMainMenuEntries().get(0));
                }
                request.getParameters().putString("headerTitle", "");
                request.getParameters().putString("accessibilityHeaderTitle", "");
            }

            request.asScreen();

            BaseTemplate.getApplicationContext().runMainMenuAction(request).subscribe(new DefaultObserver<ActionResult>());

        }
        else{
            BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnNewDashboard");
        }
    }

    /**
     * Displays the notification popup with accept and decline button
     * @param message popup message
     * @param acceptButtonLabel popup accept button label
     * @param declineButtonLabel popup decline button label
     * @param seaId pending transaction web sea id
     * @param transactionId pending transaction request id
     * @return action result in respect of the result type
     */
    private static Observable<ActionResult> displayPopup(final String message, final String acceptButtonLabel, final String declineButtonLabel, final String seaId, final String transactionId) {

        // When the notification targets another profile the accept label is null, which leaves
        // only the decline button.
        return BasePlugin.getPluginContext()
                .displayPopup("", message, wrongProfileReceivedNotification ? null : acceptButtonLabel, declineButtonLabel, null)
                .map(injectTransactionDatasInResult(transactionId, seaId));
    }

    /**
     * This method displays the push notification popup
     * @param seaId pending transaction web sea id
     * @param transactionId pending transaction request id
     */
    private static void displayPushNotificationPopup(final String seaId, final String transactionId) {
        displayPopup(getNotificationBodyMessage(ProfileHelper.isMultiProfileActive()), ProfileManagementPlugin.getTranslation("notificationAlertAcceptLabel"),
                ProfileManagementPlugin.getTranslation("notificationAlertCloseLabel"), seaId, transactionId).subscribe(popupObserver);
    }

    /**
     * Display the transaction detail if not expired
     * @param seaId pending transaction web sea id
     * @param transactionId pending transaction request id
     */
    private static void displayTransactionDetailIfNotExpired(final String seaId, final String transactionId) {
        // The pending-transaction check is subscribed on one scheduler and observed on another so
        // the navigation in onTransactionStateReceived runs on the observing one.
        checkForCurrentUserPendingTransactions().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(onTransactionStateReceived(seaId, transactionId));
    }


    /**
     * Shared by every popup; the seaId and transactionId it reads were added to the result by
     * injectTransactionDatasInResult, so each result carries its own transaction and no state is
     * kept here.
     */
    private static Observer<ActionResult> popupObserver = new Observer<ActionResult>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(final Throwable e) {
        }

        @Override
        public void onNext(final ActionResult actionResult) {

            final int buttonIndex = actionResult.getData().getInt("buttonIndex");

            final String seaId = actionResult.getData().getString("seaId");
            final String transactionId = actionResult.getData().getString("transactionId");

            if (buttonIndex == USER_CLICKED_CONTINUE) {
                // user chose to continue: display the transaction detail
                displayTransactionDetailIfNotExpired(seaId, transactionId);
            }

       }
    };

    /**
     * The parameter receives isMultiProfileActive(); when false the same-profile message is always
     * used.
     */
    private static String getNotificationBodyMessage(final boolean isSingleTenantActive) {

        final String message;

        if (!isSingleTenantActive) {

            message = ProfileManagementPlugin.getTranslation("notificationAlertMessageSameProfile");

        } else {

            if (!wrongProfileReceivedNotification) {
                // notification for the current profile
                message = ProfileManagementPlugin.getTranslation("notificationAlertMessageSameProfile");

            } else {
                // message for other profile
                message = ProfileManagementPlugin.getTranslation("notificationAlertMessageOtherProfileCase2");
            }
        }

       return message;
    }

    /**
     * Returns null when the entry has no sub-entries or none matches. A sub-entry whose action
     * request or parameters are null makes the loop throw.
     */
    private static SubMenuEntry getSubMenuEntryWith(String insideUrl, MenuEntry menuEntry) {

        List<SubMenuEntry> subMenuEntries = menuEntry.getSubMenuEntries();
        if ((subMenuEntries != null) && (!subMenuEntries.isEmpty())) {
            for (SubMenuEntry subMenu : subMenuEntries) {
                String subMenuUrl = subMenu.getActionRequest().getParameters().getString("insideUrl");
                if (subMenuUrl != null && subMenuUrl.equals(insideUrl)) {
                    return subMenu;
                }
            }
        }
        return null;
    }

    /**
     * Handles an in-app push notification received event by displaying the push popup
     * @param event event to handle
     */
    public static void handleInAppPushNotificationReceivedEvent(final Event event) {

        // A null event is ignored with no popup.
        if (null == event) {
            return;
        }

        CdnLog.d(ProfileNotificationHelper.class.getSimpleName(), "Displaying push popup instead of push notification");

        String seaId = event.getInfo("seaId");
        String transactionId = event.getInfo("transactionRequesterId");

        // Must run before the popup is built, since both the message and the accept button depend
        // on the flag.
        updateWrongProfileNotificationFlag(seaId);
        displayPushNotificationPopup(seaId, transactionId);
    }

    /**
     * Handle the pending transactions count result
     * @return an observable emitting true if there is at least one pending transaction
     */
    private static Func1<Integer, Observable<Boolean>> handlePendingTransactionsCountResult() {
        return new Func1<Integer, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(final Integer transactionCount) {
                return Observable.just(transactionCount > 0);
            }
        };
    }

    /**
     * To be called when a push notification is clicked either in background or foreground context.
     * @param event the push notification event
     * @param isActivatedFromBackground true if plugin is relaunched from background
     */
    public static void handlePushNotificationClickedEvent(final Event event, final boolean isActivatedFromBackground) {

        if (null == event) {
            return;
        }

        final String idProfile = event.getInfo("idProfil");
        final String deeplink = event.getInfo("deeplink");
        final String idMenu = event.getInfo("idMenu");

        final String finalProfileIdString = ProfileHelper.getProfilIdFromCDNProfileID(idProfile);

        // if the profile of the notification is known
        if (!TextUtils.isEmpty(finalProfileIdString)) {

            // Compares an int with a boxed Integer, so the Integer is unboxed and the values are
            // compared numerically.
            if ((ProfileHelper.getCurrentProfileId() != Integer.valueOf(finalProfileIdString))
                    || isActivatedFromBackground
                    // no selected profile: force the switch so that it gets set
                    || (BasePlugin.getPluginContext().getSharedGlobalVariable("isSelectedProfileExist") == null)) {

                // Navigation waits until the profile switch completes, so the deeplink opens under
                // the notification's profile.
                ProfileHelper.giveSwitchTo(Integer.valueOf(finalProfileIdString))
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                createNavigationRequestForPushNotification(deeplink, idMenu);
                            }
                        }).subscribe();

            } else {
                createNavigationRequestForPushNotification(deeplink, idMenu);
            }

        } else {
            // An unknown or empty profile id opens the profile list in multi-profile mode,
            // otherwise the dashboard.
            if(ProfileHelper.isMultiProfileActive()) {
                // Open list profile fragment if idProfile is not recognized
                showListProfiles();
            }else{
                BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnNewDashboard");
            }
        }

    }

    /**
     * Handles the click on the push notification dedicated only to the OOB feature.
     * @param event the event containing the OOB transaction data fields
     */
    public static void handlePushOOBNotificationClickedEvent(final Event event) {
        if (null == event) return;
        final String seaId = event.getInfo("seaId");
        final String transactionId  = event.getInfo("transactionId");
        CdnLog.d(ProfileNotificationHelper.class.getSimpleName(), "Push Notification was clicked with seaId: " + seaId + ", transactionId: " + transactionId);

        updateWrongProfileNotificationFlag(seaId);

        // notification for another profile: display popup
        if (wrongProfileReceivedNotification) {
            CdnLog.d(ProfileNotificationHelper.class.getSimpleName(), "received notification was for another profile, displaying popup");
            displayPushNotificationPopup(seaId, transactionId);
        } else {
            CdnLog.d(ProfileNotificationHelper.class.getSimpleName(), "displaying transaction details");
            displayTransactionDetailIfNotExpired(seaId, transactionId);
        }

    }

    /**
     * Copies the transaction ids into the popup result so the shared popupObserver can read them
     * back.
     */
    private static Func1<ActionResult, ActionResult> injectTransactionDatasInResult(final String transactionId, final String seaId) {
        return new Func1<ActionResult, ActionResult>() {
            @Override
            public ActionResult call(final ActionResult actionResult) {
                // inject transaction infos into result to handle those correctly into observer
                actionResult.getData().putString("transactionId", transactionId);
                actionResult.getData().putString("seaId", seaId);

                return actionResult;
            }
        };
    }

    private static Action1<Boolean> onTransactionStateReceived(final String seaId, final String transactionId) {
        return new Action1<Boolean>() {
            @Override
            public void call(final Boolean isPendingTransactionExisting) {

                // No pending transaction left means the one from the notification is gone, so the
                // list opens with "noTransactionsAnymore" set to true instead of the detail.
                if (!isPendingTransactionExisting) {
                    // go to pending transactions list
                    showOOBTransactionList(seaId, transactionId, true);
                } else {
                    // display transaction details
                    showOOBTransactionDetail(seaId, transactionId);
                }

            }
        };
    }

    private static void showListProfiles() {
        final NavigationRequest request = new NavigationRequest(ProfileManagementPlugin.getConsumedNavigation("ListProfilesCDNController"));
        BasePlugin.getPluginContext().navigateTo(request).subscribe();
    }

    private static void showOOBTransactionDetail(final String seaId, final String transactionId) {
        final NavigationRequest request = new NavigationRequest(ConsumedNavigationName.getUnsafeConsumedNavigationName("oob/transactionDetail"));
        request.getParameters().putString("transactionId", transactionId);
        request.getParameters().putString("seaId", seaId);
        BasePlugin.getPluginContext().navigateTo(request).subscribe(new DefaultObserver<ActionResult>());
    }

    private static void showOOBTransactionList(final String seaId, final String transactionId, final boolean isNoTransactionAnymore) {
        final Bundle data = new Bundle();
        data.putString("seaId", seaId);
        data.putString("transactionId", transactionId);
        data.putBoolean("noTransactionsAnymore", isNoTransactionAnymore);
        BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnVpass", data);
    }

    /**
     * This method checks the flag to know if the notification received is wrong and update it
     * @param seaId sea id
     */
    private static void updateWrongProfileNotificationFlag(String seaId) {
        String currentProfileSeaId = ProfileHelper.getCurrentProfileSeaId();
        // True only in multi-profile mode with a non-empty seaId that differs from the current
        // profile's; an empty seaId never counts as another profile.
        wrongProfileReceivedNotification = ((ProfileHelper.isMultiProfileActive()) && (!TextUtils.isEmpty(seaId) && (!seaId.equals(currentProfileSeaId))));
    }

}
