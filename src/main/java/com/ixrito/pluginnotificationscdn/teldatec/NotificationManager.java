package com.ixrito.pluginnotificationscdn.teldatec;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginnotificationscdn.NotificationsCdnPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.FuncN;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationManager {

  private static final String ANDROID_ID_KEY = "androidIdKey";
  private static final String SMARTPHONE_ENTREPRISE_IDAPPLICATION = "SmartphoneEntreprise";
  private static final String SMARTPHONE_PROPRI_IDAPPLICATION = "SmartphoneProPri";
  private static final String NOTIFICATION_KEY = "storedNotificationArray";
  private static final String TAG = "NotificationManager";
  private static final String ANDROID = "Android";
  private static final String HUAWEI = "Huawei";
  /**
   * Static and shared across all calls; cleared on every web-service pull and filled from its
   * response.
   */
  private static List<Notification> notificationList = new ArrayList<>();

  /**
   * @param source a string that supposedly contains target
   * @param target a character to count inside source
   * @return number occurence of target in source
   */
  private static int countCharInString(final String source, final char target) {
    int count = 0;
    for (int i = 0; i < source.length(); ++i) {
      if (source.charAt(i) == target) {
        ++count;
      }
    }
    return count;
  }

  /**
   * Clears the stored notifications in preferences
   */
  private static void flushPrefsNotifications() {
    // An empty string, not a removal, is stored under the notifications key.
    final Bundle bundle = new Bundle();
    bundle.putString(NOTIFICATION_KEY, "");
    saveIntoPrefs(bundle).subscribe(new DefaultObserver<>());
  }

  /**
   * Retreive application infos (versionName)
   */
  private static PackageInfo getAppInfos() {
    final PackageInfo packageInfo;
    final Context appContext = BasePlugin.getPluginContext().getApplication();

    try {
      packageInfo = appContext
          .getPackageManager()
          .getPackageInfo(appContext.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      CdnLog.d("", e.getMessage(), e);
      return null;
    }

    return packageInfo;
  }

  /**
   * Return the application id: Smartphone Pro/Pri for the PRO_PRI environment,
   * Smartphone Entreprise otherwise.
   */
  protected static String getBankType() {

    // Any environment other than "PRO_PRI", including a missing one, selects the enterprise
    // application id.
    return "PRO_PRI".equals(NotificationsCdnPlugin.getConfiguration("environment"))
        ? SMARTPHONE_PROPRI_IDAPPLICATION : SMARTPHONE_ENTREPRISE_IDAPPLICATION;
  }

  /**
   * load from user preferences
   *
   * @param key string of preference
   * @return Observable<ActionResult> command status and data
   */
  private static Observable<ActionResult> getFromPrefs(final String key) {
    CommandRequest commandRequest = new CommandRequest(NotificationsCdnPlugin.getConsumedCommand(
        "GetUserPreferencesCommand"));
    commandRequest.getParameters().putString("key", key);
    return BasePlugin.getPluginContext().runCommand(commandRequest);
  }

  /**
   * retrieve or create if not exist a unique id for the user
   *
   * @return stored or newly generated UUID, null if the preferences could not be read
   */
  public static String getId() {

    String idResult = null;

    // Blocks the calling thread until preferences are read.
    final ActionResult actionResult = getFromPrefs(ANDROID_ID_KEY).toBlocking().first();

    if (actionResult != null) {
      idResult = actionResult.getData().getString(ANDROID_ID_KEY);
      if (idResult == null) {
        // Generated once and persisted; if saving fails asynchronously, a new id is generated on
        // the next call.
        String uniqueId = UUID.randomUUID().toString() + "G";
        final Bundle bundle = new Bundle();
        bundle.putString(ANDROID_ID_KEY, uniqueId);
        saveIntoPrefs(bundle).subscribe(new DefaultObserver<>());
        idResult = uniqueId;
      }
    }

    return idResult;
  }

  /**
   * Builds the notifications web service url from the app version, bank type and OS
   */
  private static String getUrl() {
    // getAppInfos returns null when the package is not found, which would throw here.
    String versionAppName = getAppInfos().versionName;
    // Pad the version name to three parts
    switch (countCharInString(versionAppName, '.')) {
      case 0:
        versionAppName += ".0.0";
        break;
      case 1:
        versionAppName += ".0";
        break;
      default:
        break;
    }

    String bankType = getBankType();
    // 0 is the success code of isGooglePlayServicesAvailable; any other status, including an
    // outdated Play Services, reports Huawei.
    final String operatingSystem =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(BasePlugin.getPluginContext().getApplication())
            == 0 ? ANDROID : HUAWEI;

    return NotificationsCdnPlugin.getConfiguration("wsBaseUrl")
        + "/sites-api/data/json/contents"
        + "/type/nativePopUp"
        + "/operatingSystem/" + operatingSystem
        + "/version/" + versionAppName
        + "/idApplication/" + bankType
        + "/nb/1";
  }

  /**
   * handle notification result with gson
   *
   * @param result string from webServices
   */
  private static void handleNotificationResult(final String result) {

    try {
      if (!TextUtils.isEmpty(result)) {
        Gson gson = new Gson();
        // Only the first element of "content" is used; an empty array throws and is swallowed by
        // the catch below.
        JsonObject payload = gson
            .fromJson(result, JsonElement.class)
            .getAsJsonObject()
            .get("content")
            .getAsJsonArray()
            .get(0)
            .getAsJsonObject();
        // check result validity
        if (payload == null) { return; }
        updateNotifications(payload);
      }
    } catch (Exception e) {
      return;
    }
  }

  public static Observable<ActionResult> load() {
    // Order matters: session flags are reset on the current list before the pull clears it and
    // loads fresh notifications.
    flushPrefsNotifications();
    resetNotificationSessionDisplayState();
    loadRemoteNotifications();
    // Returns SUCCEED immediately; notifications arrive asynchronously, so events triggered just
    // after load may find an empty list.
    return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
  }

  private static void loadRemoteNotifications() {
    pullNotificationWebServices().flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
      @Override
      public Observable<ActionResult> call(ActionResult actionResult) {
        if (actionResult.getState() ==
            ActionResult.ActionResultState.SUCCEED) {
          handleNotificationResult(
              actionResult.getData()
                  .getString("result", null)
          );
        }
        return Observable.just(actionResult);
      }
    }).subscribe(new DefaultObserver<>());
  }

  /**
   * Calls the notifications web service
   *
   * @return web service call result, FAILED if the url is empty
   */
  private static Observable<ActionResult> pullNotificationWebServices() {

    // Cleared before the request, so the list stays empty if the call fails.
    if (notificationList != null) {
      notificationList.clear();
    }

    String url = getUrl();

    if (!TextUtils.isEmpty(url)) {

      CdnLog.d(TAG, "Testing baseurl and path concat: " + url);

      HashMap<String, String> headers = new HashMap<>();
      headers.put("ods-app-version", getAppInfos().versionName);
      // getId blocks on preferences and may return null, which is then stored as a header value.
      headers.put("ods-mobile-id", getId());
      headers.put("ods-marque-mobile", Build.MANUFACTURER);
      headers.put("ods-modele-mobile", Build.MODEL);
      headers.put("ods-os-name-mobile", String.valueOf(Build.VERSION.SDK_INT));
      headers.put("ods-os-version-mobile", Build.VERSION.RELEASE);

      CommandRequest commandRequest = new CommandRequest(NotificationsCdnPlugin.getConsumedCommand(
          "WsCallCommand"));
      commandRequest.getParameters().putString("url", url);
      commandRequest.getParameters().putString("method", "GET");
      commandRequest.getParameters().putString("encoding", "UTF-8");
      commandRequest.getParameters().putString("requestType", "json");
      commandRequest.getParameters().putString("responseType", "json");
      commandRequest.getParameters().putSerializable("headers", headers);
      return BasePlugin.getPluginContext().runCommand(commandRequest);
    } else {
      return Observable.just(new ActionResult(ActionResult.ActionResultState.FAILED));
    }
  }

  /**
   * ResetSessionDisplayState on every "indépendant" notification
   */
  private static void resetNotificationSessionDisplayState() {
    // Only notifications still in the list are reset; the pull that follows in load rebuilds it
    // anyway.
    for (Notification notification : notificationList) {
      notification.setHasBeenCheckedDuringThisSession(false);
    }
  }

  /**
   * saves in user preferences this bundle
   *
   * @param bundle bundle data
   * @return ActionResult action result
   */
  private static Observable<ActionResult> saveIntoPrefs(final Bundle bundle) {
    CommandRequest commandRequest = new CommandRequest(NotificationsCdnPlugin.getConsumedCommand(
        "SetUserPreferencesCommand"));
    commandRequest.getParameters().putBundle("entries", bundle);

    return BasePlugin.getPluginContext().runCommand(commandRequest);
  }

  /**
   * Builds a one-element array holding an object with "serial", "target", "map", "list" and
   * "listOfMap" entries
   *
   * @param mapEntries entries put under "map", an empty object if null
   * @return json array
   */
  private static JSONArray toJSONObject(
      final HashMap<String, String> map, final HashMap<String, String> mapEntries
  ) {
    JSONObject object = new JSONObject();
    JSONArray array = new JSONArray();

    try {
      object.put("serial", "1");
      object.put("target", "/cdn/notifs");

      if (mapEntries != null) { object.put("map", new JSONObject(mapEntries)); } else {
        object.put("map", new JSONObject());
      }

      object.put("list", new JSONArray());
      object.put("listOfMap", new JSONArray());

    } catch (JSONException e) {
      CdnLog.d(TAG, e.getMessage(), e);
    }

    return array.put(object);
  }

  /**
   * Trigger all notifications related to the event received as parameter
   *
   * @param event Event to trigger
   * @return ActionResult for specific event
   */
  public static Observable<ActionResult> triggerNotificationWithEvent(final Notification.TriggerEvent event) {
    final List<Observable<ActionResult>> results = new ArrayList<>();

    for (int i = 0; i < notificationList.size(); i++) {
      // Every notification is evaluated, so counters advance for each one even when another is
      // blocking.
      results.add(notificationList.get(i).triggerNotificationWithEvent(event));
    }

    // Combines all results into one. With an empty list, whether anything is emitted depends on
    // the combining operator.
    return Observable.zip(results, new FuncN<ActionResult>() {
      @Override
      public ActionResult call(Object... allResults) {
        // The aggregate is always SUCCEED, and it is marked blocking if any single notification
        // was blocking.
        ActionResult latestResult = new ActionResult(ActionResult.ActionResultState.SUCCEED);
        ActionResult tempCourant;

        //Signal a trigger on a blocking notification
        for (int i = 0; i < allResults.length; i++) {
          tempCourant = (ActionResult) allResults[i];
          if (tempCourant.getData() != null && tempCourant.getData().getBoolean("blocking")) {

            latestResult.getData().putBoolean("blocking", true);
            break;
          }
        }

        return latestResult;
      }
    });
  }

  /**
   * Method to update the notifications lists
   *
   * @param remoteAnnotations Remote notifications to store
   */
  private static void updateNotifications(final JsonObject remoteAnnotations) {

    //Filters the remote notifications to add only those not already stored
    List<Notification> remoteAnnotationsToAdd = new ArrayList<>();
    boolean toAdd;
    int i;
    // A payload without "id" throws here; the exception propagates to handleNotificationResult,
    // which swallows it.
    String idLocal = remoteAnnotations.get("id").getAsString();

    // Skips a notification whose id is already loaded, so duplicates from the response are
    // ignored.
    for (i = 0, toAdd = true; i < notificationList.size(); i++) {
      if (idLocal.equals(notificationList.get(i).getId())) {
        toAdd = false;
        break;
      }
    }

    if (toAdd) {
      remoteAnnotationsToAdd.add(new Notification(remoteAnnotations));
    }

    //Add newly filtered remote notifications
    if (remoteAnnotationsToAdd.size() > 0) {
      notificationList.addAll(remoteAnnotationsToAdd);
    }
  }
}
