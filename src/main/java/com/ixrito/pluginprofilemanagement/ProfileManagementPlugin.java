/*
 * Registers the profile-management plugin with its host. It exposes command and navigation intents
 * keyed by names read from a raw descriptor resource, adds one main menu entry, and reacts to host
 * events. Static getters resolve colors, configuration, translations and command or navigation
 * names through that descriptor, which the constructor initialises. Cookie saves run on a thread
 * pool that is created on app-become-active and shut down on app-resign-active. That pool field is
 * the state shared by onEvent, the factory methods and the shutdown method, while other events are
 * forwarded to the profile, notification and misc helpers.
 */
package com.ixrito.pluginprofilemanagement;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.plugin.ConsumedNavigationName;
import com.ixrito.composer.coreapi.plugin.ExposedCommandName;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.composer.coreapi.plugin.PluginDescriptionHelper;
import com.ixrito.pluginprofilemanagement.command.AddProfilesCommand;
import com.ixrito.pluginprofilemanagement.command.CurrentProfileExitCommand;
import com.ixrito.pluginprofilemanagement.command.GetAllIdProfilesCommand;
import com.ixrito.pluginprofilemanagement.command.GetCurrentIdProfilesCommand;
import com.ixrito.pluginprofilemanagement.command.GetCurrentProfileNameCommand;
import com.ixrito.pluginprofilemanagement.command.RemoveProfilesCommand;
import com.ixrito.pluginprofilemanagement.command.SetCurrentProfileNameCommand;
import com.ixrito.pluginprofilemanagement.command.SwitchProfilesCommand;
import com.ixrito.pluginprofilemanagement.command.cache.CurrentProfileClearCacheCommand;
import com.ixrito.pluginprofilemanagement.command.cache.CurrentProfileGetCacheCommand;
import com.ixrito.pluginprofilemanagement.command.cache.CurrentProfileRemoveCacheCommand;
import com.ixrito.pluginprofilemanagement.command.cache.CurrentProfileSetCacheCommand;
import com.ixrito.pluginprofilemanagement.command.cache.GetCurrentProfileStoreCommand;
import com.ixrito.pluginprofilemanagement.command.memory.CurrentProfileClearMemoryCommand;
import com.ixrito.pluginprofilemanagement.command.memory.CurrentProfileGetMemoryCommand;
import com.ixrito.pluginprofilemanagement.command.memory.CurrentProfileRemoveMemoryCommand;
import com.ixrito.pluginprofilemanagement.command.memory.CurrentProfileSetMemoryCommand;
import com.ixrito.pluginprofilemanagement.command.userpreferences.CurrentProfileGetSecuredUserPreferencesCommand;
import com.ixrito.pluginprofilemanagement.command.userpreferences.CurrentProfileGetUserPreferencesCommand;
import com.ixrito.pluginprofilemanagement.command.userpreferences.CurrentProfileRemoveSecuredUserPreferencesCommand;
import com.ixrito.pluginprofilemanagement.command.userpreferences.CurrentProfileRemoveUserPreferencesCommand;
import com.ixrito.pluginprofilemanagement.command.userpreferences.CurrentProfileSetSecuredUserPreferencesCommand;
import com.ixrito.pluginprofilemanagement.command.userpreferences.CurrentProfileSetUserPreferencesCommand;
import com.ixrito.pluginprofilemanagement.helpers.MiscHelper;
import com.ixrito.pluginprofilemanagement.helpers.ProfileHelper;
import com.ixrito.pluginprofilemanagement.helpers.ProfileNotificationHelper;
import com.ixrito.pluginprofilemanagement.navigation.ListProfilesCDNController;
import com.ixrito.pluginprofilemanagement.navigation.ProfileCDNNameController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ProfileManagementPlugin extends BasePlugin {

    public static final String MEMORY_KEY = "key";
    public static final String MEMORY_ENTRIES = "entries";

    private static final String TAG = "ProfileManagementPlugin";

    /**
     * Raw resource holding the plugin descriptor. The same id both initialises the descriptor and
     * later fetches it, so the two uses must stay in step.
     */
    private static final int DESCRIPTOR_FILE_RES_ID = R.raw.ppm_descriptor;

    /**
     * Pool sizing for cookie saves, used together in createSaveCookieThreadPoolExecutor: one core
     * thread, at most ten threads, a ten-slot queue, and extra idle threads dropped after five
     * seconds.
     */
    private static final int BLOCKING_QUEUE_CAPACITY = 10;
    private static final int CORE_POOL_SIZE = 1;
    private static final int MAXIMUM_POOL_SIZE = 10;
    private static final int KEEP_ALIVE_TIME = 5;
    /**
     * Null until the first ON_APP_BECOME_ACTIVE, replaced by a new pool on each later one, and
     * shut down but not cleared on ON_APP_RESIGN_ACTIVE.
     */
    private ThreadPoolExecutor threadPoolExecutor;

    public ProfileManagementPlugin(PluginContext pluginContext){
        super(pluginContext);
        // Loads the descriptor before any static getter below asks for it; getPluginDescriptor
        // fetches it by the same resource id.
        PluginDescriptionHelper.initInstance(BasePlugin.sPluginContext,DESCRIPTOR_FILE_RES_ID);
    }

    private RejectedExecutionHandler createRejectedExecutionHandler() {
        final RejectedExecutionHandler rejectedExecutionHandler = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // The rejected runnable is only logged and never run, so that cookie save does not
                // happen.
                CdnLog.e(TAG, "---> runnable rejected");
            }
        };
        return rejectedExecutionHandler;
    }

    private void createSaveCookieThreadPoolExecutor() {
        // Under ThreadPoolExecutor's rules, tasks beyond the single core thread first fill the
        // queue, and extra threads start only once all 10 slots are taken. For example, with every
        // thread busy, task 1 runs on the core thread, tasks 2 to 11 wait in the queue, tasks 12
        // to 20 start threads 2 to 10, and task 21 goes to the rejection handler.
        final BlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(BLOCKING_QUEUE_CAPACITY);
        threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, queue, createThreadFactory(), createRejectedExecutionHandler());
    }

    private ThreadFactory createThreadFactory() {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Plain Thread objects, which inherit daemon status and priority from the thread
                // that creates them.
                return new Thread(r);
            }
        };
    }

    /**
     * Passes the descriptor's acronym along with the key, scoping the lookup to this plugin;
     * getConfiguration and getTranslation work the same way.
     */
    public static String getColor(String key) {
        return BasePlugin.getColor(getPluginDescriptor().getAcronym(), key);
    }

    public static String getConfiguration(String key) {
        return BasePlugin.getConfiguration(getPluginDescriptor().getAcronym(), key);
    }

    /**
     * These resolve a descriptor key, such as a command or controller class name, to the consumed
     * or exposed name object declared in the descriptor. The intent and menu methods below rely on
     * them.
     */
    public static ConsumedCommandName getConsumedCommand(String key) {
        return PluginDescriptionHelper.getConsumedCommand(getPluginDescriptor(), key);
    }

    public static ConsumedNavigationName getConsumedNavigation(String key) {
        return PluginDescriptionHelper.getConsumedNavigation(getPluginDescriptor(), key);
    }

    public static ExposedCommandName getExposedCommand(String key) {
        return PluginDescriptionHelper.getExposedCommand(getPluginDescriptor(), key);
    }

    public static ExposedNavigationName getExposedNavigation(String key) {
        return PluginDescriptionHelper.getExposedNavigation(getPluginDescriptor(), key);
    }

    private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor() {
        return PluginDescriptionHelper.getDescriptor(DESCRIPTOR_FILE_RES_ID);
    }

    public static String getTranslation(String key) {
        return BasePlugin.getTranslation(getPluginDescriptor().getAcronym(), key);
    }

    private boolean popControllerIfNeeded(Event event, String... redirectUrl){
        // A null varargs array means there are no screens to check, and the event is then not
        // passed to the notification helper at all.
        if (redirectUrl == null) return false;

        BaseController baseController = getPluginContext().getDisplayedController();

        // Only a displayed controller with a non-empty request URL is compared; otherwise nothing
        // happens and false is returned.
        if (baseController != null && baseController.getRequest() != null &&
                !TextUtils.isEmpty(baseController.getRequest().getUrl())) {

            for (String urlToString : redirectUrl) {
                // Matching uses exact string equality. For example, with "oob/transactionsList" on
                // screen, the plugin navigates back to the previous screen, hands the event to the
                // notification helper and returns true.
                if (baseController.getRequest().getUrl().equals(urlToString)) {
                    getPluginContext().navigateTo(NavigationRequest.BACK_TO_SCREEN).subscribe(new DefaultObserver<>());

                    ProfileNotificationHelper.handleInAppPushNotificationReceivedEvent(event);
                    return true;
                }
            }
            // When no URL matches, the event still goes to the notification helper, but without
            // navigating back.
            ProfileNotificationHelper.handleInAppPushNotificationReceivedEvent(event);
        }
        return false;
    }

    @Override
    public List<ActionIntent> getCommandIntents() {
        // Each entry pairs the exposed name declared in the descriptor under the class's simple
        // name with the class that runs that command.
        List<ActionIntent> result = new ArrayList<>();

        result.add(new ActionIntent(getExposedCommand("GetCurrentIdProfilesCommand"), GetCurrentIdProfilesCommand.class));
        result.add(new ActionIntent(getExposedCommand("GetAllIdProfilesCommand"), GetAllIdProfilesCommand.class));
        result.add(new ActionIntent(getExposedCommand("SwitchProfilesCommand"), SwitchProfilesCommand.class));
        result.add(new ActionIntent(getExposedCommand("AddProfilesCommand"), AddProfilesCommand.class));
        result.add(new ActionIntent(getExposedCommand("RemoveProfilesCommand"), RemoveProfilesCommand.class));
        result.add(new ActionIntent(getExposedCommand("GetCurrentProfileStoreCommand"), GetCurrentProfileStoreCommand.class));
        result.add(new ActionIntent(getExposedCommand("GetCurrentProfileNameCommand"), GetCurrentProfileNameCommand.class));
        result.add(new ActionIntent(getExposedCommand("SetCurrentProfileNameCommand"), SetCurrentProfileNameCommand.class));

        result.add(new ActionIntent(getExposedCommand("CurrentProfileSetUserPreferencesCommand"), CurrentProfileSetUserPreferencesCommand.class));
        result.add(new ActionIntent(getExposedCommand("CurrentProfileGetUserPreferencesCommand"), CurrentProfileGetUserPreferencesCommand.class));
        result.add(new ActionIntent(getExposedCommand("CurrentProfileRemoveUserPreferencesCommand"), CurrentProfileRemoveUserPreferencesCommand.class));

        result.add(new ActionIntent(getExposedCommand("CurrentProfileSetSecuredUserPreferencesCommand"), CurrentProfileSetSecuredUserPreferencesCommand.class));
        result.add(new ActionIntent(getExposedCommand("CurrentProfileGetSecuredUserPreferencesCommand"), CurrentProfileGetSecuredUserPreferencesCommand.class));
        result.add(new ActionIntent(getExposedCommand("CurrentProfileRemoveSecuredUserPreferencesCommand"), CurrentProfileRemoveSecuredUserPreferencesCommand.class));

        result.add(new ActionIntent(getExposedCommand("CurrentProfileSetCacheCommand"), CurrentProfileSetCacheCommand.class));
        result.add(new ActionIntent(getExposedCommand("CurrentProfileGetCacheCommand"), CurrentProfileGetCacheCommand.class));
        result.add(new ActionIntent(getExposedCommand("CurrentProfileRemoveCacheCommand"), CurrentProfileRemoveCacheCommand.class));
        result.add(new ActionIntent(getExposedCommand("CurrentProfileClearCacheCommand"), CurrentProfileClearCacheCommand.class));

        result.add(new ActionIntent(getExposedCommand("CurrentProfileSetMemoryCommand"), CurrentProfileSetMemoryCommand.class));
        result.add(new ActionIntent(getExposedCommand("CurrentProfileGetMemoryCommand"), CurrentProfileGetMemoryCommand.class));
        result.add(new ActionIntent(getExposedCommand("CurrentProfileRemoveMemoryCommand"), CurrentProfileRemoveMemoryCommand.class));
        result.add(new ActionIntent(getExposedCommand("CurrentProfileClearMemoryCommand"), CurrentProfileClearMemoryCommand.class));

        result.add(new ActionIntent(getExposedCommand("CurrentProfileExitCommand"), CurrentProfileExitCommand.class));

        return result;
    }

    @Override
    public List<MenuEntry> getMainMenuEntries() {
        List<MenuEntry> menuEntryList = new ArrayList<>();
        // The translation key doubles as the entry's identifier. The entry opens the
        // ListProfilesCDNController navigation that getNavigationIntents registers, and shows the
        // profile icon.
        menuEntryList.add(new MenuEntry("profiles_menu_entry_label", getTranslation("profiles_menu_entry_label"),
                new NavigationRequest(getExposedNavigation("ListProfilesCDNController"))).withIcon(R.drawable.profile));
        return menuEntryList;
    }

    @Override
    public List<ActionIntent> getNavigationIntents() {
        List<ActionIntent> result= new ArrayList<>();
        // Names are read from the descriptor by controller class name, the same key
        // getMainMenuEntries uses to build its request.
        result.add(new ActionIntent(getExposedNavigation("ListProfilesCDNController"), ListProfilesCDNController.class));
        result.add(new ActionIntent(getExposedNavigation("ProfileCDNNameController"), ProfileCDNNameController.class));

        return result;
    }

    @Override
    public void onEvent(Event event) {
        // Event types without a case are ignored.
        switch (event.getType()) {
            case ON_START:
                CdnLog.i(TAG, "ProfileManagementPlugin started");
                // The check is subscribed with a DefaultObserver and its result is not used here;
                // the flag below is read in the same call.
                ProfileHelper.profilesCheck().subscribe(new DefaultObserver<>());

                boolean isMultiProfile;
                isMultiProfile = ProfileHelper.isMultiProfileActive();
                // Publishes the flag in the plugin context's shared globals under the key
                // isMultiProfile.
                BasePlugin.getPluginContext().setSharedGlobalVariable("isMultiProfile", isMultiProfile);

                if (isMultiProfile) {
                    CdnLog.d(TAG, "** ~~~~~~~ MULTI PROFILE IS ACTIVE isMultiProfile ~~~~~~~~~");
                }
                break;

            case ON_NEW_COOKIES:
                // Cookie events that arrive before the first become-active event find no pool and
                // are skipped. After a resign-active event the field still holds the shut-down
                // pool, so a save submitted then reaches the rejection handler and is only logged.
                if (threadPoolExecutor != null) {
                    CdnLog.i(TAG, "------->>>> Saving current profile cookies...");
                    threadPoolExecutor.execute(ProfileHelper.saveCurrentProfileCookiesAsRunnable());
                }
                break;

            case ON_APP_BECOME_ACTIVE:
                // A new pool is built on every become-active event, replacing the previous
                // reference.
                createSaveCookieThreadPoolExecutor();
                break;

            case ON_APP_RESIGN_ACTIVE:
                // Blocks the calling thread for up to 10 seconds while queued cookie saves finish.
                shutdownExecutorProperly();
                break;

            case ON_LOGOUT:
                MiscHelper.resetNbContractsValue();
                break;

            case ON_CUSTOM_EVENT:
                String resetNbContractsKey = "reset_nbcontracts_value";
                String reset = event.getInfo(resetNbContractsKey);
                // The reset runs only when the custom event carries reset_nbcontracts_value equal
                // to "true", compared case-sensitively. A missing or empty value means no reset.
                if (!TextUtils.isEmpty(reset) && reset.equals("true")) {
                    MiscHelper.resetNbContractsValue();
                }
                break;

            case ON_PROFILE_CONFIRMED:
                ProfileHelper.handleCurrentProfileConfirmedEvent();
                break;

            case ON_CHECK_PENDING_TRANSACTIONS:
                ProfileHelper.checkForOOBPendingTransactions();
                break;

            case ON_OOB_NOTIFICATION_RECEIVED:
                // The in-app handling runs only while the activity is visible, and the boolean
                // returned by popControllerIfNeeded is not used.
                if (getPluginContext().isActivityVisible()) {
                    popControllerIfNeeded(event, "oob/transactionsList","oob/transactionDetail");
                }
                break;

            case ON_OOB_NOTIFICATION_CLICKED:
                ProfileNotificationHelper.handlePushOOBNotificationClickedEvent(event);
                break;

            case ON_NOTIFICATION_CLICKED:
                // The flag is false here and true for ON_NOTIFICATION_FROM_START; otherwise both
                // cases share the same handler.
                ProfileNotificationHelper.handlePushNotificationClickedEvent(event, false);
                break;

            case ON_NOTIFICATION_FROM_START:
                ProfileNotificationHelper.handlePushNotificationClickedEvent(event, true);
                break;
        }
    }



    private void shutdownExecutorProperly() {
        if (threadPoolExecutor != null) {
            try {
                // shutdown stops new submissions but lets queued and running saves continue;
                // awaitTermination then waits for them.
                threadPoolExecutor.shutdown();
                boolean allHaveBeenExecuted = threadPoolExecutor.awaitTermination(10, TimeUnit.SECONDS);
                if (allHaveBeenExecuted) {
                    CdnLog.d(TAG, "All tasks have been executed before shutdown");
                } else {
                    CdnLog.d(TAG, "The timeout shutdown the executor before all tasks could be executed");
                }
            } catch (InterruptedException e) {
                // An interrupt during the wait is only logged, and the pool still finishes its
                // remaining tasks after shutdown.
                CdnLog.d(TAG, e.getMessage());
            }
        }
    }
}
