package com.ixrito.pluginprofilemanagement.helpers;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.core.app.NotificationManagerCompat;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.cookies.CookieStore;
import com.ixrito.composer.coreapi.helpers.CookieHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;
import com.ixrito.pluginprofilemanagement.ProfileWrapper;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holder class for all profile helper methods accessible from outside this class.
 */
public class ProfileHelper {
    /**
     * Session cookie name; it is removed from the web services URL whenever a saved cookie set
     * containing it is reloaded.
     */
    private static final String COOKIE_GDASESSID = "GDASESSID";
    static final String OOB_SEA_ID = "oobSeaId";
    static final String OOB_STATUS = "oobStatus";
    private static final String PROFILE_COOKIES_KEY = "profile_cookies";
    private static final String PROFILE_ID = "profileId";
    private static final String TAG = "CurrentProfileHelper";
    private static final String DEFAULT_PROFILE_NAME = "Profil initial";

    /**
     * Builds a mapper that turns each preference key into a read of that key from the given
     * profile store.
     */
    private static Func1<String, Observable<ActionResult>> actionResultFromKey(final String storeName) {
        return new Func1<String, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(String key) {
                return getPreferenceForProfile(storeName, key);
            }
        };
    }

    private static Func1<ActionResult, ArrayList<Integer>> actionResultToArrayList() {
        return new Func1<ActionResult, ArrayList<Integer>>() {
            @Override
            public ArrayList<Integer> call(ActionResult actionResult) {
                // Yields null when the result carries no "profiles" list; callers must tolerate
                // that.
                return actionResult.getData().getIntegerArrayList("profiles");
            }
        };
    }

    private static Observable<ActionResult> addProfile(int profileId,String name) {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getExposedCommand("AddProfilesCommand"));
        request.getParameters().putString("ProfileName", name);
        // -1 means no id is imposed, so the add command picks the id itself.
        if (profileId != -1) {
            request.getParameters().putInt("profileId", profileId);
        }
        return BasePlugin.getPluginContext().runCommand(request).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult result) {
                if (result.getState() == ActionResult.ActionResultState.SUCCEED) {
                    // On success the new profile becomes current at once; a failed add is passed
                    // on unchanged and no switch happens.
                    return giveSwitchTo(result.getData().getInt("profileId"));
                } else {
                    return Observable.just(result);
                }
            }
        });
    }

    public static void checkForOOBPendingTransactions() {
        CdnLog.d(TAG, "** checkForOOBPendingTransactions() - check OOB");

        // True when the app may post notifications; with push available the pending count is not
        // looked up here.
        final boolean pushOn = NotificationManagerCompat.from(BasePlugin.getPluginContext().getApplication()).areNotificationsEnabled();
        final int currentProfileId = getCurrentProfileId();
        final boolean isMultiProfileActive = isMultiProfileActive();

        // Enrolment is checked first, and only an enrolled single profile without push triggers
        // the network count; the count then lands on the base template intent.
        isProfileEnroled(currentProfileId)
                .flatMap(checkForPendingTransactions(currentProfileId, pushOn, isMultiProfileActive))
                .subscribe(checkOOBTransactionOnNext(), new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        CdnLog.e(TAG, "** checkForOOBPendingTransactions() - could not check OOB: " + throwable.getMessage());
                    }
                });
    }

    private static Func1<Boolean, Observable<Integer>> checkForPendingTransactions(final int profileId, final boolean pushOn, final boolean isMultiProfile) {
        return new Func1<Boolean, Observable<Integer>>() {
            @Override
            public Observable<Integer> call(Boolean isEnroled) {
                // -1 is a sentinel meaning "not checked"; the onNext handler ignores any value not
                // above zero.
                if (pushOn || isMultiProfile || !isEnroled) {
                    return Observable.just(-1);
                } else {
                    CdnLog.d(TAG, "** checkForPendingTransactions() - Profile " + profileId + " IS ENROLED");
                    return getTransactionsCountForProfile(profileId);
                }
            }
        };
    }

    /**
     * Check for any defined profile in the user multi-profiles context having
     * no civilite information and attribute them a default one.
     *
     * @param profiles The profile list to check.
     * @return The profiles list checked.
     */
    public static List<ProfileWrapper> checkForProfilesCivilite(List<ProfileWrapper> profiles) {
        // Mutates the given wrappers in place and returns the same list; each profile costs one
        // blocking preference read.
        for (ProfileWrapper profile : profiles) {
            String currentProfileCivilite = getCiviliteForProfil(Integer.toString(profile.getId()));
            // "1" is the default civilite given to profiles with none stored.
            if (currentProfileCivilite == null || currentProfileCivilite.isEmpty()) {
                profile.setmCivilite("1");
            } else {
                profile.setmCivilite(currentProfileCivilite);
            }
        }

        return profiles;
    }

    /**
     * Tries to get a number of OOB pending transactions from the OOB response
     * for all enroled profiles and sets it on the matching {@link ProfileWrapper}
     * objects of the provided {@link List}.
     * <p>
     * Will compare the transactions seaId to the value stored for each profile.
     *
     * @param oobResponse  The {@link ActionResult} to parse to get pending transaction for each enroled profile.
     * @param mEmptyList   The {@link List} of {@link ProfileWrapper} to update.
     * @return The provided {@link List}.
     */
    public static List<ProfileWrapper> checkForProfilesTransactionsCount(ActionResult oobResponse, List<ProfileWrapper> mEmptyList) {
        Map<String, String> seaIdMap = getTransactionsForSeaId(oobResponse);
        // No successful response or no entries means no counts, so the list is returned untouched
        // and no per-profile reads are made.
        if (seaIdMap.isEmpty()) {
            return mEmptyList;
        } else {
            for (ProfileWrapper profileWrapper : mEmptyList) {
                // Both reads block the calling thread, once per profile, so this must not run on
                // the main thread.
                if (isProfileEnroled(profileWrapper.getId()).toBlocking().first()) {
                    ActionResult seaIdActionResult = getPreferenceForProfile(String.valueOf(profileWrapper.getId()), OOB_SEA_ID).toBlocking().first();
                    if (seaIdActionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                        String nbPending = seaIdMap.get(seaIdActionResult.getData().getString(OOB_SEA_ID));
                        // Profiles whose seaId is absent from the response keep their current
                        // pending count; a non-numeric count throws NumberFormatException.
                        if (!TextUtils.isEmpty(nbPending)) {
                            profileWrapper.setPendingTransactions(Integer.valueOf(nbPending));
                        }
                    } else {
                        CdnLog.e(TAG, "This should not happen. If the profile is enroled it MUST have am seaId saved in prefenrences");
                    }
                }
            }
        }

        return mEmptyList;
    }

    /**
     * Only the first GDASESSID match matters: the stored session cookie is deleted once, that
     * cookie is removed from the list and the loop ends.
     */
    private static void checkForSessionCookies(List<HttpCookie> cookies) {
        CdnLog.d(TAG, " ++++++ NB cookies loaded: " + cookies.size() + " ++++++");
        for (HttpCookie cookie : cookies) {
            if (COOKIE_GDASESSID.equals(cookie.getName())) {
                CookieStore.getInstance().deleteCookie(COOKIE_GDASESSID, ProfileManagementPlugin.getConfiguration("wsBaseUrl"));
                cookies.remove(cookie);
                return;
            }
        }
    }

    private static boolean checkIfCurrentProfileIsInitial() {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getExposedCommand("CurrentProfileGetUserPreferencesCommand"));
        request.getParameters().putString("key", "isInitialProfile");
        // Blocking read; any non-success result counts as initial, so an unreadable flag keeps
        // multi-profiling off when one profile exists.
        return (boolean) BasePlugin.getPluginContext().runCommand(request).map(new Func1<ActionResult, Boolean>() {
            @Override
            public Boolean call(ActionResult actionResult) {
                switch (actionResult.getState()) {
                    case SUCCEED:
                        return Boolean.parseBoolean(actionResult.getData().getString("isInitialProfile"));
                    default:
                        return true;
                }
            }
        }).toBlocking().first();
    }

    /**
     * @return The {@link Func1} associated to the following check:
     * is a profile OOB enroled as soon as we have find its 'seaId' and 'status'
     * data in the {@link List} for a single profile.
     */
    private static Func1<List<ActionResult>, Boolean> checkIfProfileIsEnroledFromGatheredDatas() {
        return new Func1<List<ActionResult>, Boolean>() {
            @Override
            public Boolean call(List<ActionResult> actionResults) {
                return ProfileHelper.checkIfProfileOOBEnroled(actionResults);
            }
        };
    }

    /**
     * Check for a given profile if it is enroled.
     * To do so, this method will check for the existence of a 'seaId'
     * and for a 'status' equels to 'ACTIVATED' stored in the
     * OOB associated Preferences.<p/>
     * Will throw an {@link IllegalArgumentException}
     * if the provided {@link List} is null.
     *
     * @param actionResults The {@link List} containing the OOB datas.
     * @return True if the OOB is enroled (meaning there are seaId
     * and status as 'ACTIVATED') for the profile, false otherwise.
     * @throws IllegalArgumentException The {@link List} containing the
     *                                  OOB data to use is null.
     */
    static boolean checkIfProfileOOBEnroled(List<ActionResult> actionResults) {
        // Later results overwrite earlier ones, so with duplicate keys the last seaId or status
        // wins.
        String seaIdValue = null;
        String statusValue = null;
        if (actionResults != null) {
            for (ActionResult actionResult : actionResults) {
                Bundle responseBundle = actionResult.getData();

                // A bundle holding both keys only sets seaId, because of the else branch.
                if (responseBundle.containsKey(OOB_SEA_ID)) {
                    seaIdValue = responseBundle.getString(OOB_SEA_ID);
                } else if (responseBundle.containsKey(OOB_STATUS)) {
                    statusValue = responseBundle.getString(OOB_STATUS);
                }
            }
        } else {
            throw new IllegalArgumentException("The provided list must not be null");
        }
        // Enrolled only when both values are non-empty and the status is exactly "ACTIVATED"
        // (case-sensitive).
        return !(TextUtils.isEmpty(seaIdValue) || TextUtils.isEmpty(statusValue)) && "ACTIVATED".equals(statusValue);
    }

    private static Action1<Integer> checkOOBTransactionOnNext() {
        return new Action1<Integer>() {
            @Override
            public void call(final Integer integer) {
                if (integer > 0) {
                    CdnLog.d(TAG, "** checkOOBTransactionOnNext() - There are transactions: " + integer);
                    // Pass the count on through the base template intent
                    Activity mBaseTemplates = BasePlugin.getPluginContext().getBaseTemplate();
                    if (mBaseTemplates != null) {
                        mBaseTemplates.getIntent().putExtra("nbPendingTransactions", integer);
                    }
                }
            }
        };
    }

    /**
     * @return An {@link Observable<List<ActionResult>>} containing the preference
     * of the given profile for each key, or an {@link IllegalArgumentException}
     * error if the keys array or one of the keys is null.
     */
    private static Observable<List<ActionResult>> fetchProfileDatas(String profileId, String... keys) {
        // Errors are returned inside the Observable, not thrown, so callers see them in onError.
        if (keys == null) {
            return Observable.error(new IllegalArgumentException("You must provide a valid array"));
        }
        List<String> keysToFetch = Arrays.asList(keys);
        if (keysToFetch.contains(null)) {
            return Observable.error(new IllegalArgumentException("Provided keys must not be null"));
        }
        // Reads each key, collects all results into one list, and takes at most as many lists as
        // there are keys.
        return Observable.from(keysToFetch)
                .flatMap(actionResultFromKey(profileId))
                .toList()
                .take(keys.length);
    }

    private static Func1<Integer, Observable<List<ActionResult>>> fetchTargetProfileDatas() {
        return new Func1<Integer, Observable<List<ActionResult>>>() {
            @Override
            public Observable<List<ActionResult>> call(Integer targetId) {
                return fetchProfileDatas(String.valueOf(targetId), OOB_SEA_ID, OOB_STATUS);
            }
        };
    }

    private static Func1<Integer, Boolean> filterIds(final int idToFilter) {
        return new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer integer) {
                // Boxed Integer is unboxed before comparison, so equal values match even outside
                // the Integer cache.
                return integer == idToFilter;
            }
        };
    }

    /**
     * Clears the "isInitialProfile" flag in every listed profile's store; an empty list emits
     * nothing.
     */
    private static Observable<ActionResult> filterProfiles(List<Integer> profileToFilter) {
        return Observable.from(profileToFilter)
                .flatMap(new Func1<Integer, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(Integer integer) {
                        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("PreferencesSet"));
                        Bundle preferencesDatas = new Bundle();
                        preferencesDatas.putString("isInitialProfile", "false");
                        request.getParameters().putBundle("entries", preferencesDatas);
                        // The store name is the profile id as a string, the same scheme
                        // getPreferenceForProfile reads from.
                        request.getParameters().putString("store", String.valueOf(integer));
                        return BasePlugin.getPluginContext().runCommand(request);
                    }
                });
    }

    private static String getCiviliteForProfil(String id) {
        // Blocks; a missing value gives the empty string, which callers treat like null.
        return getPreferenceForProfile(id, "civilite").toBlocking().first().getData().getString("civilite", "");
    }

    /**
     * Get the current profile cookies for the web services base URL.
     *
     * @return The current profile cookies
     */
    public static String getCurrentProfileCookies() {
        String url = ProfileManagementPlugin.getConfiguration("wsBaseUrl");
        CookieManager manager = CookieManager.getInstance();
        return manager.getCookie(url);
    }

    public static int getCurrentProfileId() {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getExposedCommand("GetCurrentIdProfilesCommand"));
        ActionResult result = BasePlugin.getPluginContext().runCommand(request).toBlocking().first();
        // An empty or missing id yields -1, the same "no profile" value used by addProfile.
        if (!TextUtils.isEmpty(result.getData().getString(PROFILE_ID))) {
            return Integer.valueOf(result.getData().getString(PROFILE_ID));
        }
        return -1;
    }

    public static Observable<ActionResult> getCurrentProfilePreference(String key) {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getExposedCommand("CurrentProfileGetUserPreferencesCommand"));
        request.getParameters().putString("key", key);
        return BasePlugin.getPluginContext().runCommand(request);
    }

    public static String getCurrentProfileSeaId() {
        // Blocks until the current profile's preference is read; null when no seaId is stored.
        return getCurrentProfilePreference(OOB_SEA_ID).toBlocking().first().getData().getString(OOB_SEA_ID);
    }

    private static Observable<ActionResult> getLastProfileAndSwitchTo() {
        return getLastUsedProfile().flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult result) {
                // Falls back to profile 0 when no last-used id is stored; a non-numeric value
                // throws.
                return giveSwitchTo(Integer.valueOf(result.getData().getString(PROFILE_ID, "0")));
            }
        });
    }

    private static Observable<ActionResult> getLastUsedProfile() {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("PreferencesGet"));
        Bundle bundle = new Bundle();
        // Read without a "store" parameter, so it comes from the shared store rather than a
        // profile store.
        bundle.putString("key", PROFILE_ID);
        request.setParameters(bundle);
        return BasePlugin.getPluginContext().runCommand(request);
    }

    /**
     * @return An {@link Observable<ActionResult>} of the OOB profiles request.
     * On success, "profileList" holds the entries giving the number of
     * pending transactions ("nbPendingTrs") for each "seaId".
     */
    public static Observable<ActionResult> getOOBProfiles() {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("OOBGetProfilesCommand"));
        return BasePlugin.getPluginContext().runCommand(request);
    }

    public static Observable<ActionResult> getPreferenceForProfile(String id, String key) {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("PreferencesGet"));
        request.getParameters().putString("store", id);
        request.getParameters().putString("key", key);
        return BasePlugin.getPluginContext().runCommand(request);
    }

    /**
     * For a given CDN profile id (the "CDNProfileId" preference stored for each
     * profile) get the associated profile id of the multiprofiles context.
     * Will read the "CDNProfileId" of every defined profile.
     *
     * @param cdnProfileIDToSearch The {@link String} representing the Profile as created in CDN side to search for.
     * @return The associated profile id, or null if none matches.
     */
    static String getProfilIdFromCDNProfileID(final String cdnProfileIDToSearch) {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("PreferencesGet"));
        request.getParameters().putString("key", "profiles");
        return BasePlugin.getPluginContext().runCommand(request).map(new Func1<ActionResult, String>() {
            @Override
            public String call(ActionResult actionResult) {
                Map<String, String> cdnProfileAssociationMap = new HashMap<>();
                String profiles = actionResult.getData().getString("profiles");
                if (!TextUtils.isEmpty(profiles)) {
                    // The "profiles" preference is a colon-separated id list; empty pieces such as
                    // from "1::2" or a trailing colon are skipped.
                    String[] accountFilerProfileId = profiles.split(":");
                    for (String profileIdString : accountFilerProfileId) {
                        if (!profileIdString.isEmpty()) {
                            // One blocking read per profile; if two profiles share a CDN id, the
                            // later one in the list wins.
                            String currentProfileCdnId = getPreferenceForProfile(profileIdString, "CDNProfileId").toBlocking().first().getData().getString("CDNProfileId");
                            cdnProfileAssociationMap.put(currentProfileCdnId, profileIdString);
                        }
                    }
                }
                return cdnProfileAssociationMap.get(cdnProfileIDToSearch);
            }
        }).toBlocking().first();
    }

    public static Observable<Integer> getTransactionsCountForProfile(final int id) {
        // The seaId read blocks before the network request is even built.
        ActionResult seaIdResult = getPreferenceForProfile(String.valueOf(id), ProfileHelper.OOB_SEA_ID).toBlocking().first();
        final String targetSeaId = seaIdResult.getData().getString(ProfileHelper.OOB_SEA_ID);
        CdnLog.d(TAG, "** getTransactionsCountForProfile() - SEAID is " + targetSeaId + " for profile: " + id);

        return getOOBProfiles().flatMap(new Func1<ActionResult, Observable<Integer>>() {
            @Override
            public Observable<Integer> call(ActionResult result) {
                Map<String, String> transactionsForSeaId = ProfileHelper.getTransactionsForSeaId(result);
                String nbPendingTransactions = transactionsForSeaId.get(targetSeaId);
                CdnLog.d(TAG, "** getTransactionsCountForProfile() - NB transactions found for profile " + id + " (" + targetSeaId + ")");

                // A missing or non-numeric count for this seaId gives 0.
                int nbPendingTrs = 0;
                try {
                    // A null count throws NumberFormatException, so it also falls back to 0.
                    nbPendingTrs = Integer.valueOf(nbPendingTransactions);
                } catch (NumberFormatException e) {
                    // No valid count for this seaId: keep 0
                }

                return Observable.just(nbPendingTrs);
            }
        });
    }

    /**
     * Get a {@link Map} containing all the transactions
     * (map which key is the seaId and value the count)
     * from the provided {@link ActionResult} object.
     *
     * @param oobResponse The {@link ActionResult} object to retrieve the data from.
     * @return An {@link Map<String, String>} containing all the data retrieved from the {@link ActionResult} or an empty one.
     */
    static Map<String, String> getTransactionsForSeaId(ActionResult oobResponse) {
        Map<String, String> seaIdTransactionMap = new HashMap<>();
        if (oobResponse.getState() == ActionResult.ActionResultState.SUCCEED) {
            // Expects an array of maps under "profileList"; any other stored type fails the cast.
            Map[] entries = (Map[]) oobResponse.getData().getSerializable("profileList");
            seaIdTransactionMap = getTransactionsForSeaId(entries);
        }
        return seaIdTransactionMap;
    }

    public static Observable<ArrayList<Integer>> giveAllProfilesId() {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getExposedCommand("GetAllIdProfilesCommand"));
        return BasePlugin.getPluginContext().runCommand(request)
                .map(actionResultToArrayList());
    }

    public static Observable<ActionResult> giveSwitchTo(int profileId) {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getExposedCommand("SwitchProfilesCommand"));
        request.getParameters().putString(PROFILE_ID, String.valueOf(profileId));
        // Cookies are not saved by the switch itself; saving is done separately through the cookie
        // helpers here.
        request.getParameters().putBoolean("saveCookies", false);
        return BasePlugin.getPluginContext().runCommand(request);
    }

    public static void handleCurrentProfileConfirmedEvent() {
        if (ProfileHelper.isMultiProfileActive()) {
            // Both requests are concatenated, so the confirmed flag is set before the initial
            // flags are cleared, and only in multi-profile mode.
            Observable.concat(
                    onCurrentProfileConfirmed(),
                    removeInitialProfileValue()
            ).subscribe(new DefaultObserver<>());
        }
    }

    private static Observable<ActionResult> initInitialProfile() {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getExposedCommand("CurrentProfileSetUserPreferencesCommand"));
        Bundle preferencesValues = new Bundle();
        preferencesValues.putString("isInitialProfile", "true");
        // The first profile is marked both initial and confirmed, so it needs no later
        // confirmation.
        preferencesValues.putString("isConfirmedProfile", "true");
        request.getParameters().putBundle("entries", preferencesValues);
        return BasePlugin.getPluginContext().runCommand(request);
    }

    /**
     * Check if the multi profiling is active.
     * If exactly one profile exists, the multi profiling is active only
     * when that profile is not the initial profile.
     *
     * @return True if the mutli profiling is active, false otherwise.
     */
    public static boolean isMultiProfileActive() {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("PreferencesGet"));
        request.getParameters().putString("key", "profiles");
        return (boolean) BasePlugin.getPluginContext().runCommand(request).map(new Func1<ActionResult, Boolean>() {
            @Override
            public Boolean call(ActionResult actionResult) {
                String profiles = actionResult.getData().getString("profiles");
                ArrayList<Integer> profilesId = new ArrayList<>();
                if (!TextUtils.isEmpty(profiles)) {
                    String[] accountFilerProfileId = profiles.split(":");
                    for (String profileId : accountFilerProfileId) {
                        if (!profileId.isEmpty()) {
                            // A non-numeric id throws NumberFormatException and fails the whole
                            // check.
                            profilesId.add(Integer.parseInt(profileId));
                        }
                    }

                }

                // A single profile that is the initial one means no multi profiling
                return !(profilesId.size() == 1 && checkIfCurrentProfileIsInitial());
            }
        }).toBlocking().first();
    }

    /**
     * Will check if a profile is enroled for OOB transaction management.
     *
     * @param profileId The id of the profile to check for.
     * @return An {@link Observable<Boolean>} indicating if it is enroled (true) or not (false)
     * or an {@link IllegalArgumentException} error if there is no user profile defined.
     */
    public static Observable<Boolean> isProfileEnroled(int profileId) {
        // Blocks to get all ids; a null list reports an error, while an empty list simply means
        // not enrolled.
        List<Integer> profileIdList = giveAllProfilesId().toBlocking().first();
        if (profileIdList == null) {
            return Observable.error(new IllegalArgumentException("Woops! It seems there is no profile at all, and that's not really good."));
        } else if (profileIdList.size() == 0) {
            return Observable.just(false);
        }
        // Keeps only the matching id and at most one, so an unknown id completes with no value at
        // all rather than false.
        return Observable.from(profileIdList)
                .filter(filterIds(profileId))
                .take(1)
                .flatMap(fetchTargetProfileDatas())
                .map(checkIfProfileIsEnroledFromGatheredDatas());
    }

    /**
     * Load all cookies related to the current profile saved in the Profile Preferences
     * into the webview, dropping the session cookie.
     * If the profile cookies are empty, nothing is loaded.
     *
     * @return An {@link Observable<ActionResult>} trigerring the cookies loading.
     */
    public static Observable<ActionResult> loadSwitchedProfileCookies() {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getExposedCommand("CurrentProfileGetUserPreferencesCommand"));
        request.getParameters().putString("key", PROFILE_COOKIES_KEY);

        final String serverURL = ProfileManagementPlugin.getConfiguration("wsBaseUrl");
        return BasePlugin.getPluginContext().runCommand(request)
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {
                        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                            String profileCookies = actionResult.getData().getString(PROFILE_COOKIES_KEY);
                            if (!TextUtils.isEmpty(profileCookies)) {
                                // Cookies are parsed with "; " as separator, the format
                                // CookieManager returns.
                                List<HttpCookie> cookies = new ArrayList<>(CookieHelper.cookieStringToHttpCookieList(profileCookies, "; ", serverURL));
                                // The session cookie is removed from the store and from the saved
                                // set before that set is pushed to the webview.
                                checkForSessionCookies(cookies);
                                CookieHelper.addWebviewCookies(cookies, serverURL);
                                CdnLog.d(TAG, "loadSwitchedProfileCookies() - loaded cookies for current profile. " + cookies.size() + " cookies.");
                            }
                        }
                        // The original result is always passed on, even on failure or with no
                        // saved cookies.
                        return Observable.just(actionResult);
                    }
                });
    }

    /**
     * @return The number of profile active.
     */
    public static Integer nbProfileActive() {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("PreferencesGet"));
        request.getParameters().putString("key", "profiles");
        return (int) BasePlugin.getPluginContext().runCommand(request).map(new Func1<ActionResult, Integer>() {
            @Override
            public Integer call(ActionResult actionResult) {
                String profiles = actionResult.getData().getString("profiles");
                ArrayList<Integer> profilesId = new ArrayList<>();
                if (!TextUtils.isEmpty(profiles)) {
                    String[] accountFilerProfileId = profiles.split(":");
                    for (String profileId : accountFilerProfileId) {
                        if (!profileId.isEmpty()) {
                            // Same parsing as isMultiProfileActive: empty pieces are skipped and
                            // non-numeric ids throw.
                            profilesId.add(Integer.parseInt(profileId));
                        }
                    }

                }
                return profilesId.size();
            }
        }).toBlocking().first();
    }

    private static Observable<ActionResult> onCurrentProfileConfirmed() {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getExposedCommand("CurrentProfileSetUserPreferencesCommand"));
        Bundle preferencesValues = new Bundle();
        preferencesValues.putString("isConfirmedProfile", "true");
        request.getParameters().putBundle("entries", preferencesValues);
        return BasePlugin.getPluginContext().runCommand(request);
    }

    /**
     * Switch to the last used profile, or create and initialize the initial
     * profile when no profile exists yet.
     *
     * @return An {@link Observable} of the switch or initialization result.
     */
    public static Observable<ActionResult> profilesCheck() {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getExposedCommand("GetAllIdProfilesCommand"));

        return BasePlugin.getPluginContext().runCommand(request)
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {
                        final List<Integer> profilesId = actionResult.getData().getIntegerArrayList("profiles");
                        // With no profiles, the initial profile is created, switched to and then
                        // flagged; otherwise the last used profile is restored.
                        if (profilesId == null || profilesId.isEmpty()) {
                            return addProfile(-1, DEFAULT_PROFILE_NAME)
                                    .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                                        @Override
                                        public Observable<ActionResult> call(ActionResult actionResult) {
                                            // The add result is ignored here, so the flags are
                                            // written even when the add failed.
                                            return initInitialProfile();
                                        }
                                    });
                        } else {
                            return getLastProfileAndSwitchTo();
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io());
    }

    private static Observable<ActionResult> removeInitialProfileValue() {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getExposedCommand("GetAllIdProfilesCommand"));
        return BasePlugin.getPluginContext().runCommand(request)
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {
                        List<Integer> profiles = actionResult.getData().getIntegerArrayList("profiles");
                        // A missing list is treated as empty, so nothing is written.
                        return filterProfiles(profiles == null ? new ArrayList<Integer>() : profiles);
                    }
                });
    }

    public static Observable<ActionResult> saveCurrentProfileCookiesAsObservable() {
        String profileCookies = getCurrentProfileCookies();
        return saveCurrentProfileCookiesAsObservable(profileCookies);
    }

    public static Runnable saveCurrentProfileCookiesAsRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // Blocks until saved, so the runnable must run off the main thread.
                saveCurrentProfileCookiesAsObservable().toBlocking().first();
            }
        };
    }

    private static Observable<ActionResult> saveCurrentProfileCookiesAsObservable(String profileCookies) {
        // Empty cookies are not written, so any saved cookies stay as they were, and success is
        // still reported.
        if (!TextUtils.isEmpty(profileCookies)) {
            CommandRequest request = new CommandRequest(ProfileManagementPlugin.getExposedCommand("CurrentProfileSetUserPreferencesCommand"));
            Bundle bundle = new Bundle();
            bundle.putString(PROFILE_COOKIES_KEY, profileCookies);
            request.getParameters().putBundle("entries", bundle);

            CdnLog.d(TAG, "saveCurrentProfileCookiesAsObservable() - Saving current profile cookies.");
            return BasePlugin.getPluginContext().runCommand(request);
        } else {
            return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED))
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(Schedulers.newThread())
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            CdnLog.d(TAG, "saveCurrentProfileCookiesAsObservable() - current cookies saved. DONE.");
                        }
                    });
        }
    }

    static Map<String, String> getTransactionsForSeaId(Map<String, Object>[] entries) {
        HashMap<String, String> transactionsForSeaId = new HashMap<>();
        if (entries != null && entries.length > 0) {
            for (Map<String, Object> celem : entries) {
                // A later entry with the same seaId overwrites the earlier count; values must
                // already be strings or the cast fails.
                transactionsForSeaId.put((String) celem.get("seaId"), (String) celem.get("nbPendingTrs"));
            }
        }

        return transactionsForSeaId;
    }

}
