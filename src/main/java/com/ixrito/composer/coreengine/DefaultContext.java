/*
 * Acts as the one context shared by the engine's plug-ins and its template. Registration builds
 * each class reflectively, adds its command and navigation intents to the CommandManager and
 * NavigationManager singletons, and adds it to the listener list; sendEvent copies that list
 * before each broadcast. Activity lifecycle callbacks count started and resumed activities, so
 * that the first start and the last stop become foreground and background events. A new main
 * controller reloads the menu, shows the splash screen and, the first time only, starts the SDK
 * check. The main menu, the settings and the shared values are kept here, and UI calls go to the
 * main controller, doing nothing or emitting FAILED while none is set.
 */
package com.ixrito.composer.coreengine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;

import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.ActionRequest;
import com.ixrito.composer.coreapi.ApplicationContext;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.event.OnEventListener;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.models.SubMenuEntry;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationDelegate;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.permissions.Permissions;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.template.BaseMainController;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.composer.coreapi.views.AuthenticationKeyboardView;
import com.ixrito.composer.coreapi.views.utils.FontUtils;
import com.ixrito.composer.coreengine.command.CommandManager;
import com.ixrito.composer.coreengine.navigation.NavigationManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.functions.Func1;

/**
 * The engine's context, seen by plug-ins as their PluginContext and by the template as its
 * ApplicationContext: it builds the plug-ins and the template, runs commands and navigations by
 * name, sends events to all of them, keeps the main menu, the shared values and the settings, and
 * hands UI calls to the template's main controller.
 */
public class DefaultContext implements PluginContext, ApplicationContext, Application.ActivityLifecycleCallbacks {

    private static final String TAG = "DefaultContext";
    /**
     * The settings shipped with the app: per acronym, its config, translations and colours.
     */
    private static final String SETTINGS_ASSET = "composer_settings.json";
    /**
     * The acronym of the app's own settings block. The menu, logout and ad provider commands and
     * getInstanceConfiguration all read its config.
     */
    private static final String APP_ACRONYM = "BP";
    /**
     * The Bundle key that simulateClickOnMenuItem shares with the commands and screens that read a
     * click's extra values.
     */
    private static final String ADDITIONAL_PARAMETERS = "additionalParameters";

    private final Application mApplication;
    /**
     * Holds every registered plug-in and the template, and is only touched under its own monitor.
     * sendEvent iterates over a copy, so registering during a broadcast cannot cause a
     * ConcurrentModificationException.
     */
    private final List<OnEventListener> mListeners = new ArrayList<>();
    /**
     * Holds plug-ins only, not the template; setMainMenuEntries asks each of them for extra menu
     * entries.
     */
    private final List<BasePlugin> mPlugins = new ArrayList<>();
    /**
     * ConcurrentHashMap rejects null values, which is why setSharedGlobalVariable removes the key
     * instead of storing null.
     */
    private final Map<String, Object> mSharedGlobals = new ConcurrentHashMap<>();
    /**
     * Parsed once, on first use, by getSettings. After a read or parse failure it is an empty
     * object, so later lookups return null instead of trying again.
     */
    private JSONObject mSettings;
    private BaseTemplate mTemplate;
    /**
     * The template's current activity. It is null before the first setMainController and after
     * that activity finishes, and every UI method checks for that.
     */
    private BaseMainController mMainController;
    /**
     * Replaced as a whole on each menu refresh by setMainMenuEntries.
     */
    private List<MenuEntry> mMainMenuEntries = new ArrayList<>();
    private String mMenuContext;
    /**
     * Makes sure the SDK check event goes out once per context, even when a later main controller
     * calls start() again.
     */
    private boolean mSdkCheckSent;
    /**
     * Counts the app's activities that are between onStart and onStop. The event fires only when
     * the count goes from 0 to 1 or from 1 to 0.
     */
    private int mStartedActivities;
    /**
     * Counts activities between onResume and onPause. For example, when activity A opens B: A
     * pauses (1→0, resign active), B resumes (0→1, become active), then A stops, with the started
     * count going 2→1 and no background event.
     */
    private int mResumedActivities;

    /**
     * Resets the command and navigation singletons, so a new context starts without intents from
     * an earlier one, then follows the lifecycle of every activity of the application.
     */
    DefaultContext(Application application) {
        mApplication = application;
        CommandManager.reset();
        NavigationManager.reset();
        application.registerActivityLifecycleCallbacks(this);
    }

    // region Registration

    @Override
    public void registerPlugin(Class<? extends BasePlugin> clazz) {
        // The plug-in is built with this context. Its intents are registered and it joins the
        // listeners before ON_REGISTER is sent.
        BasePlugin plugin = build(clazz, new Class<?>[]{PluginContext.class}, this);
        register(plugin);
        mPlugins.add(plugin);
        // ON_REGISTER goes to this plug-in alone, so plug-ins registered earlier do not receive it
        // again.
        sendEventTo(plugin, EventType.ON_REGISTER.getEvent());
    }

    /**
     * The template registers intents and listens to events like a plug-in, but it stays out of
     * mPlugins, so it adds no main menu entries. Its constructor gets this context twice, once for
     * each interface.
     */
    @Override
    public void registerTemplate(Class<? extends BaseTemplate> clazz) {
        mTemplate = build(clazz, new Class<?>[]{ApplicationContext.class, PluginContext.class}, this, this);
        register(mTemplate);
        sendEventTo(mTemplate, EventType.ON_REGISTER.getEvent());
    }

    /**
     * Builds through the constructor that takes the context (which is what sets a plug-in's
     * context and reads its descriptor); a plug-in with only a no-argument constructor is built
     * through that one.
     */
    private <T> T build(Class<T> clazz, Class<?>[] parameterTypes, Object... arguments) {
        try {
            Constructor<T> constructor;
            try {
                constructor = clazz.getDeclaredConstructor(parameterTypes);
            } catch (NoSuchMethodException e) {
                constructor = clazz.getDeclaredConstructor();
                // The no-argument constructor takes nothing, so the given arguments are dropped.
                arguments = new Object[0];
            }
            // Allows non-public constructors to be used.
            constructor.setAccessible(true);
            return constructor.newInstance(arguments);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure becomes an unchecked IllegalStateException and stops
            // registration. That includes an exception thrown inside the constructor, which
            // arrives wrapped in an InvocationTargetException.
            throw new IllegalStateException("Unable to build " + clazz.getName(), e);
        }
    }

    /**
     * Shared by plug-ins and the template: adds the object's command and navigation intents to the
     * manager singletons, then adds it to the event listeners.
     */
    private void register(BasePlugin plugin) {
        for (ActionIntent intent : plugin.getCommandIntents()) {
            CommandManager.getInstance().register(intent);
        }
        for (ActionIntent intent : plugin.getNavigationIntents()) {
            NavigationManager.getInstance().register(intent);
        }
        synchronized (mListeners) {
            mListeners.add(plugin);
        }
    }

    // endregion

    // region Start and life cycle

    /**
     * Called with the template's main controller each time it resumes. A new main controller gets
     * the splash screen; the first one also starts the plug-ins' SDK check, after which the
     * start event follows.
     */
    @Override
    public void setMainController(BaseMainController controller) {
        // Resuming the same controller again does nothing, so the splash screen and menu reload
        // happen only when a different activity takes over.
        if (controller == mMainController) {
            return;
        }
        mMainController = controller;
        // Controllers pushed under the previous main controller are forgotten before the new one
        // starts.
        NavigationManager.getInstance().clearStack();
        if (mTemplate != null) {
            // The template is told before start(), so that its own handling of the start events
            // already sees the new controller.
            mTemplate.setMainController(controller);
        }
        start();
    }

    @Override
    public void start() {
        // Subscribed with a DefaultObserver only to start the refresh. The menu itself is applied
        // inside refreshMainMenu, and the result is not used here.
        refreshMainMenu().subscribe(new DefaultObserver<ActionResult>());
        sendEvent(EventType.ON_SHOW_SPLASHSCREEN.getEvent());
        if (!mSdkCheckSent) {
            mSdkCheckSent = true;
            sendEvent(EventType.ON_START_CHECK_SDK.getEvent());
        }
    }

    @Override
    public boolean isActivityVisible() {
        // True while any activity of the app is between onStart and onStop, not only the main
        // controller.
        return mStartedActivities > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment, so the event fires for the activity that moves the count from 0 to 1.
        if (mStartedActivities++ == 0) {
            sendEvent(EventType.ON_APP_ENTER_FOREGROUND.getEvent());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (mResumedActivities++ == 0) {
            sendEvent(EventType.ON_APP_BECOME_ACTIVE.getEvent());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pre-decrement, so the event fires when the last resumed activity pauses. This also
        // happens briefly while the app switches between two of its activities.
        if (--mResumedActivities == 0) {
            sendEvent(EventType.ON_APP_RESIGN_ACTIVE.getEvent());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When the app moves between its own activities, the next one starts before the previous
        // one stops, so the count only reaches 0 when the app really goes to the background.
        if (--mStartedActivities == 0) {
            sendEvent(EventType.ON_APP_ENTER_BACKGROUND.getEvent());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the main controller finishing for good ends the app. A destroy for a configuration
        // change has isFinishing false and keeps the controller and the stack.
        if (activity == mMainController && activity.isFinishing()) {
            sendEvent(EventType.ON_APP_WILL_TERMINATE.getEvent());
            // Cleared so that later UI calls do nothing and the next main controller counts as new
            // in setMainController.
            mMainController = null;
            NavigationManager.getInstance().clearStack();
        }
    }

    // endregion

    // region Events

    @Override
    public void sendEvent(Event event) {
        List<OnEventListener> listeners;
        // The listeners are copied under the lock and called outside it. A listener that registers
        // another one, or sends an event itself, then neither blocks on the lock nor changes the
        // list being iterated.
        synchronized (mListeners) {
            listeners = new ArrayList<>(mListeners);
        }
        for (OnEventListener listener : listeners) {
            sendEventTo(listener, event);
        }
    }

    private void sendEventTo(OnEventListener listener, Event event) {
        try {
            // A listener's RuntimeException is logged and swallowed, so the remaining listeners
            // still get the event.
            listener.onEvent(event);
        } catch (RuntimeException e) {
            CdnLog.e(TAG, listener.getClass().getSimpleName() + " failed on " + event.getType(), e);
        }
    }

    // endregion

    // region Commands and navigation

    @Override
    public boolean canRunCommand(CommandRequest request) {
        // Commands and navigations are resolved by the singleton managers against the intents that
        // plug-ins and the template registered.
        return CommandManager.getInstance().canRunCommand(request);
    }

    @Override
    public Observable<ActionResult> runCommand(CommandRequest commandRequest) {
        return CommandManager.getInstance().runCommand(commandRequest);
    }

    @Override
    public boolean canNavigateTo(NavigationRequest request) {
        return NavigationManager.getInstance().canNavigateTo(request);
    }

    @Override
    public Observable<ActionResult> navigateTo(NavigationRequest navigationRequest) {
        return NavigationManager.getInstance().navigateTo(navigationRequest);
    }

    @Override
    public Observable<ActionResult> navigateToWithStack(NavigationRequest navigationRequest) {
        return NavigationManager.getInstance().navigateToWithStack(navigationRequest);
    }

    @Override
    public Observable<ActionResult> navigateToWithNoHistory(NavigationRequest navigationRequest) {
        return NavigationManager.getInstance().navigateToWithNoHistory(navigationRequest);
    }

    @Override
    public void setNavigationDelegate(NavigationDelegate navigationDelegate) {
        NavigationManager.getInstance().setNavigationDelegate(navigationDelegate);
    }

    @Override
    public BaseController getTopController() {
        return NavigationManager.getInstance().getTopController();
    }

    @Override
    public BaseController getDisplayedController() {
        // The displayed controller is the top of the navigation stack.
        return getTopController();
    }

    /**
     * Dispatches on the request's concrete type. Any other ActionRequest, or null, gives an error
     * Observable instead of a thrown exception.
     */
    private Observable<ActionResult> runAction(ActionRequest request) {
        if (request instanceof CommandRequest) {
            return runCommand((CommandRequest) request);
        } else if (request instanceof NavigationRequest) {
            return navigateTo((NavigationRequest) request);
        }
        return Observable.error(new CommandException("Unknown action request"));
    }

    @Override
    public Observable<ActionResult> runMainMenuAction(ActionRequest request) {
        if (request != null && request.getMainMenuEntry() != null) {
            // The entry is highlighted before the action runs, even if the action later fails.
            highlightMainMenuItem(request.getMainMenuEntry().getIdentifier());
        }
        return runAction(request);
    }

    @Override
    public Observable<ActionResult> runContextualMenuAction(ActionRequest request) {
        // Unlike main menu actions, contextual ones leave the menu highlight unchanged.
        return runAction(request);
    }

    /**
     * The app's own commands (main menu, logout, ad provider) are named in the "BP" settings.
     */
    private CommandRequest getAppCommandRequest(String key) {
        // The setting holds a command URL that CommandRequest parses. A missing key gives null,
        // and every caller must handle that.
        String name = getPluginConfig(APP_ACRONYM, key);
        return name != null ? CommandRequest.getCommandRequestFromUrl(name) : null;
    }

    @Override
    public CommandRequest getLogoutCommandRequest() {
        return getAppCommandRequest("logoutCommand");
    }

    @Override
    public CommandRequest getAdProviderCommandRequest() {
        return getAppCommandRequest("adProviderCommand");
    }

    // endregion

    // region Main menu

    @Override
    public List<MenuEntry> getMainMenuEntries() {
        // The live list, not a copy. It is replaced on each refresh, so anyone holding an older
        // reference keeps the old menu.
        return mMainMenuEntries;
    }

    /**
     * Reloads the main menu from the menu command, then adds the entries with an action that the
     * plug-ins offer and the menu does not hold yet: in the submenu of its debug entry (cdnDebug)
     * when it has one, at the top level otherwise. The tabs of tabbed entries point back to their
     * entry, whose tabs they show.
     */
    @Override
    public Observable<ActionResult> refreshMainMenu() {
        CommandRequest request = getAppCommandRequest("mainMenuCommand");
        // With no configured menu command, or one that nothing can run, nothing is run. The menu
        // becomes empty apart from the plug-ins' entries, and the result is FAILED.
        if (request == null || !canRunCommand(request)) {
            setMainMenuEntries(new ArrayList<MenuEntry>());
            return Observable.just(new ActionResult(ActionResult.ActionResultState.FAILED));
        }
        return runCommand(request).map(new Func1<ActionResult, ActionResult>() {
            @Override
            public ActionResult call(ActionResult actionResult) {
                List<MenuEntry> entries = null;
                // Only a SUCCEED result is parsed. Any other state, or data that parses to null,
                // falls back to an empty list, and the original result is passed on unchanged.
                if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                    entries = MenuEntryHelper.stringMenuEntriesToList(actionResult.getData().getString("menuEntries"));
                }
                setMainMenuEntries(entries != null ? entries : new ArrayList<MenuEntry>());
                return actionResult;
            }
        });
    }

    private void setMainMenuEntries(List<MenuEntry> entries) {
        // Looked up once. Plug-in entries go into its submenu only when that submenu list is not
        // null.
        MenuEntry debug = MenuEntryHelper.getMenuEntryByIdentifier("cdnDebug", entries);
        for (BasePlugin plugin : mPlugins) {
            for (MenuEntry entry : plugin.getMainMenuEntries()) {
                // Entries without an action, and identifiers already in the menu, are skipped. For
                // example, a plug-in entry "x" that has a request, in a menu without "x" but with
                // a debug entry that has a submenu, is copied as a SubMenuEntry under the debug
                // entry with the same label, request and weight.
                if (entry.getActionRequest() != null && MenuEntryHelper.getMenuEntryByIdentifier(entry.getIdentifier(), entries) == null) {
                    if (debug != null && debug.getSubMenuEntries() != null) {
                        debug.getSubMenuEntries().add(new SubMenuEntry(entry.getIdentifier(), entry.getLabel(), entry.getActionRequest(), entry.getWeight()));
                    } else {
                        // entries is never null here, because both callers pass a list.
                        entries.add(entry);
                    }
                }
            }
        }
        // Done after the plug-in entries are added, so they get the same submenu linking as the
        // menu command's own entries.
        mMainMenuEntries = MenuEntryHelper.updateSubmenuEntries(entries);
        if (mMainController != null) {
            // The controller redraws from mMainMenuEntries, so this call must come after the field
            // is set.
            mMainController.reloadUIList();
        }
    }

    @Override
    public void simulateClickOnMenuItem(String actionName) {
        // Behaves like a click with no extra values: values left by an earlier click are cleared.
        simulateClickOnMenuItem(actionName, null);
    }

    @Override
    public void simulateClickOnMenuItemAsRoot(String actionName) {
        Bundle data = new Bundle();
        // The flag travels inside the extra values, and simulateClickOnMenuItem reads it back to
        // open a navigation as root.
        data.putBoolean(SIMULATE_NAVIGATE_ASROOT, true);
        simulateClickOnMenuItem(actionName, data);
    }

    /**
     * Runs the action of the menu entry with this identifier as if the user had clicked it, with
     * the given values under its parameter "additionalParameters" (where its commands and screens
     * read them); each click hands on its own values.
     */
    @Override
    public void simulateClickOnMenuItem(String actionName, Bundle data) {
        // Searches only the current menu, including the entries that plug-ins added, so before the
        // first refresh nothing is found.
        MenuEntry entry = MenuEntryHelper.getMenuEntryByIdentifier(actionName, mMainMenuEntries);
        ActionRequest request = entry != null ? entry.getActionRequest() : null;
        // An entry shown as tabs opens its first tab, as a click on it in the menu does.
        if (entry != null && entry.getTabs() == 1 && entry.getSubMenuEntries() != null && !entry.getSubMenuEntries().isEmpty()) {
            // If the first tab has no request, request stays null and the click ends in the
            // warning below.
            request = entry.getSubMenuEntries().get(0).getActionRequest();
            if (request != null) {
                request.setHasTab(true);
            }
        }
        if (request == null) {
            CdnLog.w(TAG, "No main menu entry " + actionName);
            return;
        }
        // The request comes from the menu entry, so values left by an earlier click are removed
        // first.
        request.getParameters().remove(ADDITIONAL_PARAMETERS);
        // The navigation type is saved before asRoot can change it, and it is put back after the
        // action has been started.
        NavigationRequest.NavigationType type = request instanceof NavigationRequest ? ((NavigationRequest) request).getNavigationType() : null;
        // Without data, the request keeps its navigation type. asRoot applies only to navigations
        // whose extra values carry the flag.
        if (data != null) {
            request.getParameters().putBundle(ADDITIONAL_PARAMETERS, data);
            if (data.getBoolean(SIMULATE_NAVIGATE_ASROOT) && request instanceof NavigationRequest) {
                ((NavigationRequest) request).asRoot();
            }
        }
        // A tab opens under its tabbed entry, whose tabs it shows.
        MenuEntry parent = entry instanceof SubMenuEntry ? ((SubMenuEntry) entry).getParentMenuEntry() : null;
        // For example, a tab whose parent has tabs > 0 records the parent, so the parent is
        // highlighted and updateTopTabs shows the parent's tabs. Any other entry records itself.
        request.setMainMenuEntry(parent != null && parent.getTabs() > 0 ? parent : entry);
        runMainMenuAction(request).subscribe(new DefaultObserver<ActionResult>());
        // The menu's own request opens as root this once only (the screen opens at once on the main thread).
        if (type != null) {
            ((NavigationRequest) request).setNavigationType(type);
        }
    }

    @Override
    public boolean highlightMainMenuItem(String actionName) {
        // selectMenuEntryByIdentifier marks the entry in the list. The controller redraws that
        // item only when it was found.
        boolean found = MenuEntryHelper.selectMenuEntryByIdentifier(mMainMenuEntries, actionName);
        if (found && mMainController != null) {
            mMainController.updateMenuEntryByIdentifier(actionName);
        }
        return found;
    }

    @Override
    public boolean highlightCurrentMenuItem() {
        BaseController top = getTopController();
        // False when there is no top controller, when it has no request, or when the request has
        // no menu entry. This guard lets highlightAndRunCurrentMainMenuItem use top without null
        // checks.
        return top != null && top.getRequest() != null && top.getRequest().getMainMenuEntry() != null
                && highlightMainMenuItem(top.getRequest().getMainMenuEntry().getIdentifier());
    }

    @Override
    public void highlightAndRunCurrentMainMenuItem() {
        BaseController top = getTopController();
        if (highlightCurrentMenuItem()) {
            // Looked up by identifier, so the action that runs belongs to the current menu, not to
            // the entry object stored on the top request.
            MenuEntry entry = MenuEntryHelper.getMenuEntryByIdentifier(top.getRequest().getMainMenuEntry().getIdentifier(), mMainMenuEntries);
            if (entry != null && entry.getActionRequest() != null) {
                // Set so that runMainMenuAction highlights this entry again before running it.
                entry.getActionRequest().setMainMenuEntry(entry);
                runMainMenuAction(entry.getActionRequest()).subscribe(new DefaultObserver<ActionResult>());
            }
        }
    }

    @Override
    public boolean setBadgeOfMainMenuItem(String actionName, Integer count) {
        MenuEntry entry = MenuEntryHelper.getMenuEntryByIdentifier(actionName, mMainMenuEntries);
        if (entry == null) {
            return false;
        }
        // A null count sets the badge to 0.
        entry.setBadge(count != null ? count : 0);
        if (mMainController != null) {
            mMainController.reloadUIList();
        }
        return true;
    }

    /**
     * Shows the tabs of the request's menu entry, or hides them when it has none.
     */
    @Override
    public Observable<ActionResult> updateTopTabs(ActionRequest request) {
        List<SubMenuEntry> tabs = null;
        if (request != null && request.getMainMenuEntry() != null) {
            // The tabs come from the current menu's entry with that identifier, not from the entry
            // object on the request.
            MenuEntry entry = MenuEntryHelper.getMenuEntryByIdentifier(request.getMainMenuEntry().getIdentifier(), mMainMenuEntries);
            tabs = entry != null ? entry.getSubMenuEntries() : null;
        }
        return updateTopTabs(tabs);
    }

    @Override
    public Observable<ActionResult> updateTopTabs(List<SubMenuEntry> items) {
        if (mMainController != null) {
            // Null or empty tabs hide the bar. The result is SUCCEED even when no main controller
            // exists.
            if (items == null || items.isEmpty()) {
                mMainController.hideTabs();
            } else {
                mMainController.showTabs(items, false);
            }
        }
        return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
    }

    @Override
    public String getMenuContext() {
        // A free string that plug-ins set and read; this context never interprets it.
        return mMenuContext;
    }

    @Override
    public void setMenuContext(String menuContext) {
        mMenuContext = menuContext;
    }

    // endregion

    // region Settings

    private synchronized JSONObject getSettings() {
        // Lazy, and synchronized, so concurrent first calls read the asset only once.
        if (mSettings == null) {
            try (InputStream in = mApplication.getAssets().open(SETTINGS_ASSET)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream. It never returns 0 for a non-empty
                // buffer, so stopping on 0 ends nothing early.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // Decoded as UTF-8, whatever the platform's default charset.
                mSettings = new JSONObject(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                CdnLog.e(TAG, "Unable to read " + SETTINGS_ASSET, e);
                // A missing or malformed asset is logged once and becomes an empty object, so
                // every setting then reads as null.
                mSettings = new JSONObject();
            }
        }
        return mSettings;
    }

    /**
     * A value of the acronym's settings block, or null when it has none.
     */
    private String getSetting(String acronym, String block, String key) {
        JSONObject values = getSettings().optJSONObject(acronym);
        values = values != null ? values.optJSONObject(block) : null;
        // has and isNull are checked so that a missing key or a JSON null gives null instead of
        // the text optString would return. Numbers and booleans come back as text, for example 3
        // as "3".
        return values != null && values.has(key) && !values.isNull(key) ? values.optString(key) : null;
    }

    @Override
    public String getPluginConfig(String acronym, String key) {
        return getSetting(acronym, "config", key);
    }

    @Override
    public String getPluginTranslation(String acronym, String key) {
        return getSetting(acronym, "translations", key);
    }

    @Override
    public String getPluginColor(String acronym, String key) {
        return getSetting(acronym, "colors", key);
    }

    @Override
    public String getInstanceConfiguration(String key) {
        // The instance configuration is the config block of the app's own acronym.
        return getPluginConfig(APP_ACRONYM, key);
    }

    @Override
    public Object getSharedGlobalVariable(String key) {
        return mSharedGlobals.get(key);
    }

    /**
     * A null value removes the key.
     */
    @Override
    public void setSharedGlobalVariable(String key, Object value) {
        if (value == null) {
            mSharedGlobals.remove(key);
        } else {
            mSharedGlobals.put(key, value);
        }
    }

    // endregion

    // region UI, handed to the template's main controller

    @Override
    public Application getApplication() {
        return mApplication;
    }

    @Override
    public BaseMainController getBaseMainController() {
        return mMainController;
    }

    @Override
    public Activity getBaseTemplate() {
        // The main controller also serves as the activity hosting the template's screens; it is
        // null when none is set.
        return mMainController;
    }

    @Override
    public Typeface getPrimaryFont() {
        // A typeface from FontUtils, requested on each call.
        return FontUtils.TYPEFACE.HelveticaNeuelEx(mApplication);
    }

    @Override
    public Typeface getSecondaryFont() {
        return FontUtils.TYPEFACE.HelveticaNeuelMedEx(mApplication);
    }

    @Override
    public Permissions getPermissionsSystem() {
        return mMainController != null ? mMainController.getPermissionsSystem() : null;
    }

    @Override
    public AuthenticationKeyboardView getKeyboardView(Context context) {
        // Without a template, a plain keyboard view is built for the given context.
        return mTemplate != null ? mTemplate.getKeyboardView(context) : new AuthenticationKeyboardView(context);
    }

    @Override
    public void updateDrawerState(boolean open) {
        // Each of these UI calls does nothing while no main controller is set, for example before
        // the first resume or after it has finished.
        if (mMainController != null) {
            mMainController.updateDrawerState(open);
        }
    }

    @Override
    public void lockDrawer(boolean lock) {
        if (mMainController != null) {
            mMainController.lockDrawer(lock);
        }
    }

    @Override
    public void showToolbar(boolean show) {
        if (mMainController != null) {
            mMainController.showToolbar(show);
        }
    }

    @Override
    public void hideTabs() {
        if (mMainController != null) {
            mMainController.hideTabs();
        }
    }

    @Override
    public void reloadAllData() {
        if (mMainController != null) {
            mMainController.reloadAllData();
        }
    }

    @Override
    public Observable<ActionResult> showToastMessage(String message) {
        // Without a main controller these emit a FAILED result instead of an error, so subscribers
        // see the failure in onNext.
        return mMainController != null ? mMainController.showToastMessage(message) : noMainController();
    }

    @Override
    public Observable<ActionResult> displayPopup(String title, String message, String primaryButton, String secondaryButton, String link) {
        return mMainController != null ? mMainController.displayPopup(title, message, primaryButton, secondaryButton, link) : noMainController();
    }

    @Override
    public Observable<ActionResult> displayThemedPopup(String title, String message, String primaryButton, String secondaryButton) {
        return mMainController != null ? mMainController.displayThemedPopup(title, message, primaryButton, secondaryButton) : noMainController();
    }

    @Override
    public Observable<ActionResult> printHtml(String contentToPrint) {
        return mMainController != null ? mMainController.printHtml(contentToPrint) : noMainController();
    }

    private static Observable<ActionResult> noMainController() {
        return Observable.just(new ActionResult(ActionResult.ActionResultState.FAILED));
    }

    // endregion
}
