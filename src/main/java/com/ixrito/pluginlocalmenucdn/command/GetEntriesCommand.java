package com.ixrito.pluginlocalmenucdn.command;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ixrito.composer.coreapi.ActionRequest;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.adapters.ActionRequestAdapter;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.cookies.SocleCookieManager;
import com.ixrito.composer.coreapi.helpers.CookieHelper;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.models.SubMenuEntry;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginlocalmenucdn.LocalMenuCdnPlugin;
import com.ixrito.pluginlocalmenucdn.R;
import com.ixrito.pluginlocalmenucdn.utils.MenuUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func3;

/**
 * Builds the menu JSON. It tries the remote web service first and falls back to the embedded raw
 * file for the environment, then applies the visibility filters.
 */
public class GetEntriesCommand extends BaseCommand {

    private static final String TAG = "GetEntriesCommand";

    private static final int MENU_CDN_PRO_PRI_FILE_RES_ID = R.raw.menu_cdn_pro_pri;

    private static final int MENU_CDN_ENT_FILE_RES_ID = R.raw.menu_cdn_ent;

    /**
     * This is set at the start of runAsPromise and read by the web service parameters and by the
     * embedded file choice, so it must be set before either runs.
     */
    private String environment;

    @Override
    public boolean checkParameters() {
        return true;
    }

    /**
     * Get the menu from a WS
     *
     * @return the WS call result
     */
    private Observable<ActionResult> callWsMenuRequest() {
        String remoteMainMenuWsUrl = LocalMenuCdnPlugin.getConfiguration("remoteMainMenuWsUrl");
        Observable<ActionResult> wsMenu = null;

        // An empty URL or the "<no_value>" placeholder skips the call and goes to the error path,
        // which ends in the embedded menu.
        if (!TextUtils.isEmpty(remoteMainMenuWsUrl) && !"<no_value>".equals(remoteMainMenuWsUrl)) {
            // Calculating the url param : add PROVENANCE based on the environment

            String separator = "&";

            // This picks the separator so the extra parameter joins any existing query string. For
            // example, "a?x=1" becomes "a?x=1&PROVENANCE=ENCAP" and "a" becomes
            // "a?PROVENANCE=ENCAP".
            if (!remoteMainMenuWsUrl.contains("?")) {
                separator = "?";
            }

            String provenance;
            if (isPripro()) {
                provenance = "PROVENANCE=ENCAP";
            } else {
                provenance = "PROVENANCE=ENCAP_ENT";
            }

            String url = MenuUtils.replacePlaceHolders(remoteMainMenuWsUrl) + separator + provenance;

            // To call the menu WS, we need to add the stored cookies
            String cookieContainerUrl = LocalMenuCdnPlugin.getConfiguration("wsBaseUrl");

            String storedCookies = CookieHelper.getCookies(cookieContainerUrl);

            if (storedCookies != null && !storedCookies.isEmpty()) {
                // Stored cookies come as one header-style string, split on "; " into single cookie
                // pairs.
                String[] cookies = storedCookies.split("; ");

                // Only done when the default cookie manager is a SocleCookieManager
                if ((CookieManager.getDefault() != null)
                        && (CookieManager.getDefault() instanceof SocleCookieManager)) {
                    for (String cookie : cookies) {
                        for (HttpCookie httpCookie : HttpCookie.parse(cookie)) {
                            // Add cookies to the store
                            ((SocleCookieManager) CookieManager.getDefault()).addToCookiesStore(URI.create(cookieContainerUrl), httpCookie);
                        }
                    }
                }
            }

            Map<String, String> params = new HashMap<>();
            params.put("env", environment);

            CommandRequest wsRequest = new CommandRequest(LocalMenuCdnPlugin.getConsumedCommand("WsCallCommand"));

            wsRequest.getParameters().putString("url", url);
            wsRequest.getParameters().putString("method", "GET");
            wsRequest.getParameters().putString("responseType", "json");
            wsRequest.getParameters().putSerializable("params", (HashMap<String, String>) params);

            wsMenu = BasePlugin.getPluginContext().runCommand(wsRequest);
        } else {
            // This error is caught by onErrorResumeNext in runAsPromise, which serves the embedded
            // menu.
            wsMenu = Observable.error(new CommandException("Retrieve wsMenu blocked by backdoor!"));
        }

        return wsMenu;
    }

    /**
     * Check if the current profile is initial
     *
     * @param menuJsonContent the json menu string
     * @return the possibly modified json menu String
     */
    private String checkIfCurrentProfileIsInitial(final String menuJsonContent) {
        // Prepare user preferences request
        CommandRequest userPreferencesRequest = new CommandRequest(
                LocalMenuCdnPlugin.getConsumedCommand("CurrentProfileGetUserPreferencesCommand"));
        userPreferencesRequest.getParameters().putString("key", "isInitialProfile");

        final Observable<ActionResult> userPreferencesResult = BasePlugin.getPluginContext().runCommand(
                userPreferencesRequest);


        // This blocks the calling thread until the preferences command emits exactly one result;
        // any other count throws.
        final String menu = userPreferencesResult.map(new Func1<ActionResult, String>() {
            @Override
            public String call(ActionResult actionResult) {

                switch (actionResult.getState()) {
                    case SUCCEED:
                        final Bundle data = actionResult.getData();
                        String value = data.getString("isInitialProfile");
                        // The menu is kept only when the value is present and not "true". A
                        // missing, empty or "true" value hides the profile entry.
                        if (!Boolean.parseBoolean(value) && !TextUtils.isEmpty(value)) {
                            return menuJsonContent;
                        } else {
                            return hideMyProfileMenu(menuJsonContent);
                        }
                    // A failed lookup is treated like an initial profile, so the profile entry is
                    // hidden.
                    case FAILED:
                    default:
                        return hideMyProfileMenu(menuJsonContent);
                }
            }
        }).toBlocking().single();

        return menu;
    }

    /**
     * Check if multi profile is active (user as more than one profile)
     *
     * @param menuJsonContent the json menu string
     * @return the possibly modified json menu String
     */
    private String checkIfMultiProfileActive(final String menuJsonContent) {
        CommandRequest request = new CommandRequest(
                LocalMenuCdnPlugin.getConsumedCommand("GetAllIdProfilesCommand"));

        final Observable<ActionResult> result = BasePlugin.getPluginContext().runCommand(request);

        final String menu = result.map(new Func1<ActionResult, String>() {
            @Override
            public String call(ActionResult actionResult) {
                // A missing "profiles" list is treated like a single profile.
                ArrayList<Integer> idListProfiles = actionResult.getData().getIntegerArrayList("profiles");

                // Users with more than one profile always keep the profile entry, and the
                // initial-profile check runs only for single-profile users.
                if (idListProfiles != null && idListProfiles.size() > 1) {
                    return menuJsonContent;
                } else {
                    return checkIfCurrentProfileIsInitial(menuJsonContent);
                }
            }
        }).toBlocking().single();

        return menu;
    }

    /**
     * Process menu and icon from ws result
     *
     * @param actionResult ActionResult (not null) from ws menu
     *
     * @return an Observable wrapping an ActionResult with the menu local version or not
     */
    private Observable<ActionResult> getAndProcessMenu(ActionResult actionResult) {
        JsonArray dataArray = null;

        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(ActionRequest.class, new ActionRequestAdapter())
                .setLenient()
                .create();

        final Bundle data = actionResult.getData();
        String dataJson = data.getString("result", null);

        if (!TextUtils.isEmpty(dataJson)) {
            try {
                // The payload must be an object whose "donnees" field is an array. Any parse or
                // shape failure falls back to the embedded menu.
                dataArray = gson.fromJson(dataJson, JsonElement.class).getAsJsonObject().get("donnees").getAsJsonArray();
            } catch (Exception e) {
                CdnLog.d(TAG, e.getMessage(), e);

                // Fall back to the embedded menu
                return sendSuccessResult(getEmbedMenuJsonContent());
            }
        }

        // A missing, empty or blank remote menu is replaced by the embedded menu.
        if (dataArray == null || dataArray.size() <= 0) {
            return getLocalMenuVersion();
        }

        // Hide debug menu if needed
        String jsonObject = hideDebugMenu(dataArray.toString());

        if (TextUtils.isEmpty(jsonObject)) {
            return getLocalMenuVersion();
        }

        // If any item is not a MenuEntry, the whole remote menu is rejected.
        if (!MenuUtils.containsOnlyTypedItems(dataArray, MenuEntry.class)) {
            return getLocalMenuVersion();
        }

        // The array is captured for the icon step. It is the raw array from before the filters, so
        // icons are processed for every entry, hidden ones included.
        final JsonArray finaldataArray = dataArray;

        // Showing the club menu or not
        jsonObject = showClubNorplusIfNeeded(jsonObject);

        // Check if multi profile
        // if not and if initial, remove my profile menu item
        jsonObject = checkIfMultiProfileActive(jsonObject);

        // Showing the google service menu entry if needed
        jsonObject = showGooglePlayServiceMenuEntry(jsonObject);

        // Icons are processed only after a successful result, in a separate subscription that does
        // not delay the emitted menu.
        return sendSuccessResult(jsonObject)
                .doOnNext(new Action1<ActionResult>() {
                    @Override
                    public void call(ActionResult result) {
                        if (result.getState() == ActionResult.ActionResultState.SUCCEED) {
                            MenuUtils.processIcons(finaldataArray).subscribe(new DefaultObserver<>());
                        }
                    }
                });
    }

    /**
     * Return the embed file containing menu json content
     *
     * @return the embed file containing menu json content
     * @throws IllegalStateException if the content can't be loaded
     */
    private String getEmbedMenuJsonContent() {
        // This stays null if the file read throws IOException, which leads to the
        // IllegalStateException below.
        String menuEntries = null;

        try {
            // Only the exact value "PRO_PRI" selects the PRO_PRI file; any other value, null
            // included, uses the ENT file.
            int fileResId = "PRO_PRI".equals(environment) ? MENU_CDN_PRO_PRI_FILE_RES_ID : MENU_CDN_ENT_FILE_RES_ID;
            CdnLog.d(TAG, "Loading menu json file for environment " + environment);
            menuEntries = MenuUtils.getFileContent(BasePlugin.getPluginContext().getApplication(), fileResId);

            // Hide debug menu if needed
            menuEntries = hideDebugMenu(menuEntries);

            // Check if multi profile and if not remove my profile menu item
            menuEntries = checkIfMultiProfileActive(menuEntries);

            // Showing the club menu or not
            menuEntries = showClubNorplusIfNeeded(menuEntries);

            // Showing the google service menu entry if needed
            menuEntries = showGooglePlayServiceMenuEntry(menuEntries);
        } catch (IOException e) {
            CdnLog.d(TAG, e.getMessage(), e);
        }

        if (menuEntries == null) {
            throw new IllegalStateException("File content not found!");
        } else {
            return menuEntries;
        }
    }

    /**
     * Return the embedded menu json version, or a fail result if it is empty.
     *
     * @return an Observable wrapping an ActionResult with the menu local version or not
     */
    private Observable<ActionResult> getLocalMenuVersion() {
        String embedJsonVersion = getEmbedMenuJsonContent();

        // getEmbedMenuJsonContent throws instead of returning null, so the fail result is reached
        // only for an empty string.
        if (!TextUtils.isEmpty(embedJsonVersion)) {
            return sendSuccessResult(embedJsonVersion);
        } else {
            // Fallback menu empty
            return sendFailResult();
        }
    }

    /**
     * Retrieve menu entry from menu entry list
     *
     * @param menuEntryList List of MenuEntry
     * @param identifier    MenuEntry identifier to find
     *
     * @return the final menu entry or null if unable to find it in the list
     */
    private MenuEntry getMenuEntry(final List<? extends MenuEntry> menuEntryList, final String identifier) {
        // This is a depth-first search. The identifier is compared ignoring case, and the first
        // match in list order wins, so a parent is preferred over its children.
        MenuEntry desiredMenuEntry = null;

        // Search the list, recursing into sub menu entries
        for (MenuEntry menuEntry : menuEntryList) {
            if (identifier.equalsIgnoreCase(menuEntry.getIdentifier())) {
                desiredMenuEntry = menuEntry;

                break;
            } else {
                final List<SubMenuEntry> subMenuEntries = menuEntry.getSubMenuEntries();

                if (subMenuEntries != null && !subMenuEntries.isEmpty()) {
                    MenuEntry subDesiredMenuEntry = getMenuEntry(menuEntry.getSubMenuEntries(), identifier);

                    if (subDesiredMenuEntry != null) {
                        desiredMenuEntry = subDesiredMenuEntry;

                        break;
                    }
                }
            }
        }

        return desiredMenuEntry;
    }

    /**
     * Hide debug menu at runtime if needed
     */
    private String hideDebugMenu(String stringMenu) {
        // The debug entry is hidden unless "debugMode" parses as true; a missing value counts as
        // false.
        if (!Boolean.parseBoolean(LocalMenuCdnPlugin.getConfiguration("debugMode"))) {
            List<MenuEntry> menuEntries = MenuEntryHelper.stringMenuEntriesToList(stringMenu);

            // Only top-level entries are checked, so a nested cdnDebug entry stays visible.
            for (MenuEntry me : menuEntries) {
                if ("cdnDebug".equalsIgnoreCase(me.getIdentifier())) {
                    me.hide();
                }
            }

            return MenuEntryHelper.menuEntryListToString(menuEntries);
        } else {
            return stringMenu;
        }
    }

    /**
     * Hide cdnProfile menu entry
     */
    private String hideMyProfileMenu(String jsonMenu) {
        List<MenuEntry> menuEntries = MenuEntryHelper.stringMenuEntriesToList(jsonMenu);
        MenuEntry me = getMenuEntry(menuEntries, "cdnProfile");

        if (me != null) {
          // This prints to standard output, not CdnLog.
          System.out.println("%%% HIDE "+me.getLabel());
            me.hide();
            // The entry is both hidden and given the "hidden" visual state.
            me.setVisualState("hidden");
        }

        return MenuEntryHelper.menuEntryListToString(menuEntries);
    }

    /**
     * Filter item of club menu entry to show depending on account (individual or edp) OR
     * hide if not needed
     *
     * @return the modified json menu string
     */
    private String showClubNorplusIfNeeded(String jsonMenuEntries) {
        List<MenuEntry> menuEntries = MenuEntryHelper.stringMenuEntriesToList(jsonMenuEntries);

        if (menuEntries == null) {
            throw new IllegalArgumentException("The json menu should not be null at this step.");
        }

        MenuEntry me = getMenuEntry(menuEntries, "cdnNorplus");

        if (me == null) {
            return MenuEntryHelper.menuEntryListToString(menuEntries);
        } else {
            // Default visual state for this element
            me.setVisualState("hidden");

            final Object isAuthSharedVariable = BasePlugin.getPluginContext().getSharedGlobalVariable("isAuth");

            // Checking if you it's an individual or edp profile
            if (isIndividualAccount() || isAuthSharedVariable != null) {
                // The placeholder is replaced using regular expressions. If the configured name
                // contains '$' or '\', it is read as a group reference, not literal text.
                String updatedLabel = me.getLabel().replaceAll("\\{clubMenuItemExtendedName\\}",
                        LocalMenuCdnPlugin.getConfiguration("clubMenuItemExtendedName"));

                me.setLabel(updatedLabel);

                me.setVisualState("normal");
            }

            return MenuEntryHelper.menuEntryListToString(menuEntries);
        }
    }

    /**
     * Check if the profile is individual or edp
     *
     * @return true if it's an individual profile or false if it's an edp one
     */
    private boolean isIndividualAccount() {
        // Individual when there is no company name but a first or last name
        Observable<Boolean> requests = Observable.zip(
                MenuUtils.getCurrentProfileUserPreference("raisonSociale"),
                MenuUtils.getCurrentProfileUserPreference("prenom"),
                MenuUtils.getCurrentProfileUserPreference("nom"),
                new Func3<ActionResult, ActionResult, ActionResult, Boolean>() {
                    @Override
                    public Boolean call(ActionResult actionResult, ActionResult actionResult2, ActionResult actionResult3) {

                        final String raisonSociale = actionResult.getData().getString("raisonSociale");
                        final String prenom = actionResult2.getData().getString("prenom");
                        final String nom = actionResult3.getData().getString("nom");

                        // For example, no company name with the first name "Jean" gives true. Any
                        // company name gives false, and so does having neither name.
                        return TextUtils.isEmpty(raisonSociale) && (!TextUtils.isEmpty(prenom) || !TextUtils.isEmpty(nom));
                    }
                }
        );

        return requests.toBlocking().single();
    }

    public static boolean isPripro() {
        // This reads the configuration on every call, unlike the environment field, which is set
        // once per run.
        return "PRO_PRI".equals(LocalMenuCdnPlugin.getConfiguration("environment"));
    }

    /**
     * Send fail result
     *
     * @return the command result in an Observable
     */
    private static Observable<ActionResult> sendFailResult() {
        return Observable.just(new ActionResult(ActionResult.ActionResultState.FAILED));
    }

    /**
     * Send succeed result with menu entries string as params
     *
     * @param menuEntriesString the menu as json string
     *
     * @return the command result in an Observable
     */
    private static Observable<ActionResult> sendSuccessResult(String menuEntriesString) {
        final ActionResult actionResult = new ActionResult(ActionResult.ActionResultState.SUCCEED);
        actionResult.getData().putString("menuEntries", menuEntriesString);

        return Observable.just(actionResult);
    }

    /**
     * Remove google api item from menu if it's not installed on the phone
     *
     * @return the modified json menu string
     */
    private String showGooglePlayServiceMenuEntry(String jsonMenuEntries) {
        List<MenuEntry> menuEntries = MenuEntryHelper.stringMenuEntriesToList(jsonMenuEntries);

        if (menuEntries == null) {
            throw new IllegalArgumentException("The json menu should not be null at this step.");
        }

        //Retrieve Google Api item position from list
        final Context baseContext = BasePlugin.getPluginContext().getApplication().getBaseContext();

        // The agency localisation entry is removed only when Google Play services is unavailable.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(baseContext) != ConnectionResult.SUCCESS) {
            int googleApiItemPosition = 0;
            int agencyLocalisationPosition = 0;

            // These counters stop at the first cdnContacts entry. When no match is found, they end
            // equal to the list size, which the bounds checks below reject.
            for (MenuEntry menuEntry : menuEntries) {
                if (menuEntry != null
                        && menuEntry.getIdentifier() != null
                        && menuEntry.getIdentifier().equals("cdnContacts")) {
                    List<? extends MenuEntry> subMenuEntries = menuEntry.getSubMenuEntries();

                    // This assumes cdnContacts has a non-null sub-entry list; a null list would
                    // throw here.
                    for (MenuEntry subMenuEntry : subMenuEntries) {
                        if (subMenuEntry != null
                                && subMenuEntry.getIdentifier() != null
                                && subMenuEntry.getIdentifier().equals("cdnAgencyLocalisation")) {
                            break;
                        }
                        agencyLocalisationPosition++;
                    }
                    break;
                }
                googleApiItemPosition++;
            }

            //Remove google api item from menu
            if (googleApiItemPosition < menuEntries.size()
                    && menuEntries.get(googleApiItemPosition) != null
                    && menuEntries.get(googleApiItemPosition).getSubMenuEntries() != null
                    && agencyLocalisationPosition < menuEntries.get(googleApiItemPosition).getSubMenuEntries().size()
                    && menuEntries.get(googleApiItemPosition).getSubMenuEntries().get(agencyLocalisationPosition) != null) {
                menuEntries.get(googleApiItemPosition).getSubMenuEntries().remove(agencyLocalisationPosition);
            }
        }

        return MenuEntryHelper.menuEntryListToString(menuEntries);
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        // The environment is read on each run so it reflects the current configuration.
        environment = LocalMenuCdnPlugin.getConfiguration("environment");

        return callWsMenuRequest()
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {

                    @Override
                    public Observable<ActionResult> call(final ActionResult result) {
                        return getAndProcessMenu(result);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(final Throwable throwable) {
                        CdnLog.e(TAG, throwable.getMessage(), throwable);
                        return getLocalMenuVersion();
                    }
                });
    }
}
