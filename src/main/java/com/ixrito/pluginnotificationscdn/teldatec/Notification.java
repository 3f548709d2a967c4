package com.ixrito.pluginnotificationscdn.teldatec;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginnotificationscdn.NotificationsCdnPlugin;

import java.io.Serializable;
import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Notification class
 */
public class Notification implements Serializable {

  private static final String EVENT_OPEN = "OPEN";
  private static final String EVENT_FOREGROUND = "FOREGROUND";
  private static final String EVENT_TRANSAC_COMPTES = "TRANSAC_COMPTES";
  private static final String EVENT_TRANSAC_VIREMENTS = "TRANSAC_VIREMENTS";
  private static final String EVENT_TRANSAC_PRELEVEMENTS = "TRANSAC_PRELEVEMENTS";
  private static final String EVENT_TRANSAC_EPARGNE = "TRANSAC_EPARGNE";
  private static final String EVENT_TRANSAC_CREDITS = "TRANSAC_CREDITS";
  private static final String EVENT_TRANSAC_SOLDE = "TRANSAC_SOLDE";
  private static final String EVENT_TRANSAC_CODE_CONF = "TRANSAC_CODE_CONF";
  private static final String EVENT_TRANSAC_ASSURANCES = "TRANSAC_ASSURANCES";
  private static final String EVENT_TRANSAC_VALIDER = "TRANSAC_VALIDER";
  private static final String CURRENT = "current";
  private static final String EXTERNE_URLTARGET = "open_browser?";
  private static String BLOCKING = "BLOCKING";
  /**
   * Texte of the notification
   */
  private String text;
  /**
   * Title of the notification
   */
  private String title;
  /**
   * UrlFirstButton of the notification
   */
  private String urlFirstButton;
  /**
   * UrlSecondButton of the notification
   */
  private String urlSecondButton;
  /**
   * Texte of the first button of the notification
   */
  private String textFirstButton;
  /**
   * Texte of the second button of the notification
   */
  private String textSecondButton;
  /**
   * Text fo the validation button
   */
  private String acceptBtnTxt;
  /**
   * Number of buttons of the notification
   */
  private int numberOfButton;
  /**
   * URL attached to the notification
   */
  private String url;
  /**
   * Number of times the notification may be repeated
   */
  private int freq;
  /**
   * Current occurrence count of the notification
   */
  private int current;
  /**
   * Unique identifier of the notification
   */
  private String id;
  /**
   * Identifier to know if the notification is blocking(true) or non blocking(false)
   */
  private boolean notificationType;
  /**
   * List of events that trigger the notification
   */
  private ArrayList<TriggerEvent> triggerList = new ArrayList<>();
  private int type;
  private int page;
  /**
   * Defaults to 1 and is never read by the shown code.
   */
  private int maximumExecution = 1;
  private String flags;
  private boolean hasBeenCheckedDuringThisSession;
  private boolean hasBeenShownDuringThisSession;

  {
    // Instance initializer runs before either constructor body, so current starts at 0 and is then
    // overwritten from JSON or preferences.
    flags = "";
    current = 0;
    hasBeenCheckedDuringThisSession = false;
  }

  /**
   * Constructor of the notification
   *
   * @param json JSON argument containing all data of a notification
   */
  public Notification(JsonElement json) {

    // Throws IllegalStateException if the element is not a JSON object; there is no fallback.
    JsonObject jsonObj = json.getAsJsonObject();

    initNotification(jsonObj);

    // Populate triggerList
    JsonArray annoTriggers = jsonObj.getAsJsonArray("triggerList");
    for (int i = 0; i < annoTriggers.size(); i++) {
      // valueOf throws on an unknown name, and a missing "triggerList" array makes annoTriggers
      // null, so either case aborts construction.
      triggerList.add(TriggerEvent.valueOf(annoTriggers.get(i).getAsString()));
    }

    //Retrieves the value of the current occurrence
    current = getInt(jsonObj, CURRENT, 0);
  }

  /**
   * Constructor of the notification
   *
   * @param json JSON argument containing all data of a notification
   */
  public Notification(JsonObject json) {

    // Unlike the other constructor, this one ignores any triggerList in the JSON and listens to a
    // fixed set of events; TRIGGER_FOREGROUND is not in it.
    initNotification(json);

    triggerList.add(TriggerEvent.TRIGGER_OPEN);
    triggerList.add(TriggerEvent.TRIGGER_TRANSAC_COMPTES);
    triggerList.add(TriggerEvent.TRIGGER_TRANSAC_VIREMENTS);
    triggerList.add(TriggerEvent.TRIGGER_TRANSAC_PRELEVEMENTS);
    triggerList.add(TriggerEvent.TRIGGER_TRANSAC_EPARGNE);
    triggerList.add(TriggerEvent.TRIGGER_TRANSAC_CREDITS);
    triggerList.add(TriggerEvent.TRIGGER_TRANSAC_SOLDE);
    triggerList.add(TriggerEvent.TRIGGER_TRANSAC_CODE_CONF);
    triggerList.add(TriggerEvent.TRIGGER_TRANSAC_ASSURANCES);
    triggerList.add(TriggerEvent.TRIGGER_TRANSAC_VALIDER);

    //Retrieves the value from the user preferences
    ActionResult actionResult = getFromPrefs(CURRENT + getId()).toBlocking().first();

    // getId is only valid after initNotification, so the preference key is built from the JSON id.
    // The stored count is kept only when it is non-empty; Integer.valueOf throws on a non-numeric
    // value.
    if (actionResult != null && !TextUtils.isEmpty(actionResult.getData().getString(CURRENT + getId()))) {
      current = Integer.valueOf(actionResult.getData().getString(CURRENT + getId()));
    }
  }

  /**
   * Maps an event string to the matching TriggerEvent
   *
   * @param eventstr receive the specific event
   * @return the object matchin the TriggerEvent, or null if none matches
   */
  static public TriggerEvent getTriggerEvent(String eventstr) {

    // Matching uses contains, not equals, and the first hit wins, so order matters:
    // "TRANSAC_OPEN_X" maps to TRIGGER_OPEN because OPEN is tested first.
    if (eventstr.contains(EVENT_OPEN)) {
      return TriggerEvent.TRIGGER_OPEN;
    }
    if (eventstr.contains(EVENT_FOREGROUND)) {
      return TriggerEvent.TRIGGER_FOREGROUND;
    }
    if (eventstr.contains(EVENT_TRANSAC_COMPTES)) {
      return TriggerEvent.TRIGGER_TRANSAC_COMPTES;
    }
    if (eventstr.contains(EVENT_TRANSAC_VIREMENTS)) {
      return TriggerEvent.TRIGGER_TRANSAC_VIREMENTS;
    }
    if (eventstr.contains(EVENT_TRANSAC_PRELEVEMENTS)) {
      return TriggerEvent.TRIGGER_TRANSAC_PRELEVEMENTS;
    }

    if (eventstr.contains(EVENT_TRANSAC_EPARGNE)) {
      return TriggerEvent.TRIGGER_TRANSAC_EPARGNE;
    }

    if (eventstr.contains(EVENT_TRANSAC_CREDITS)) {
      return TriggerEvent.TRIGGER_TRANSAC_CREDITS;
    }

    if (eventstr.contains(EVENT_TRANSAC_SOLDE)) {
      return TriggerEvent.TRIGGER_TRANSAC_SOLDE;
    }

    if (eventstr.contains(EVENT_TRANSAC_CODE_CONF)) {
      return TriggerEvent.TRIGGER_TRANSAC_CODE_CONF;
    }
    if (eventstr.contains(EVENT_TRANSAC_ASSURANCES)) {
      return TriggerEvent.TRIGGER_TRANSAC_ASSURANCES;
    }
    if (eventstr.contains(EVENT_TRANSAC_VALIDER)) {
      return TriggerEvent.TRIGGER_TRANSAC_VALIDER;
    }

    // Reached for any string holding none of the constants; callers get null rather than
    // TRIGGER_NONE.
    return null;
  }

  /**
   * Extract a boolean value from a JSON object
   *
   * @param obj JSON object containing a specific key and the boolean value
   * @param key Key of the JSON object
   * @return Boolean specific value based on the key received
   */
  private static Boolean getBoolean(JsonObject obj, String key) {
    // A missing key makes obj.get return null, the call throws, and false is returned; a
    // non-"true" string also yields false.
    Boolean val = false;
    try {
      val = Boolean.parseBoolean(obj.get(key).getAsString());
    } catch (Exception e) {
      CdnLog.d("", e.getMessage(), e);
    }
    return val;
  }

  /**
   * get from user preferences
   *
   * @param key of the string
   * @return ActionResult command status and data
   */
  private static Observable<ActionResult> getFromPrefs(String key) {
    CommandRequest commandRequest = new CommandRequest(NotificationsCdnPlugin.getConsumedCommand(
        "GetUserPreferencesCommand"));
    commandRequest.getParameters().putString("key", key);
    return BasePlugin.getPluginContext().runCommand(commandRequest);
  }

  /**
   * Extract an integer value from a JSON object
   *
   * @param obj JSON object containing a specific key and its integer value
   * @param key Key of the JSON object
   * @return Integer value based on the key received
   */
  private static int getInt(JsonObject obj, String key) {
    // -1 marks a missing or non-integer value; with freq at -1, a non-blocking notification never
    // passes current <= freq once current is 0 or more.
    return getInt(obj, key, -1);
  }

  /**
   * Extract a string value from a JSON object
   *
   * @param obj JSON object containing a specific key and its string value
   * @param key Key of the JSON object
   * @return String specific value based on the key received
   */
  private static String getString(JsonObject obj, String key) {
    // A missing or non-string key yields "" rather than null, which displayPopUp relies on when
    // comparing button urls to "".
    String val = "";
    try {
      val = obj.get(key).getAsString();
    } catch (Exception e) {
      CdnLog.d("", e.getMessage(), e);
    }
    return val;
  }

  /**
   * Initialization method of each notification. Called from the two notification constructors
   *
   * @param notification Specific notification which will be initialized
   */
  private void initNotification(JsonObject notification) {
    //Retrieving json values
    text = getString(notification, "message");
    url = getString(notification, "url");
    // freq caps occurrences: with freq 2, counts 1 and 2 display, count 3 does not.
    freq = getInt(notification, "repetitionNumber");
    id = getString(notification, "id");
    notificationType = getBoolean(notification, "notificationType");
    title = getString(notification, "title");

    numberOfButton = getInt(notification, "buttonNumber");
    textFirstButton = getString(notification, "textFirstButton");
    textSecondButton = getString(notification, "textSecondButton");
    urlFirstButton = getString(notification, "urlFirstButton");
    urlSecondButton = getString(notification, "urlSecondButton");
  }

  /**
   * Return true if the notification is Blocking
   *
   * @return [boolean] true if Blocking, otherwise false
   */
  private boolean isBLocking() {
    // Blocking and persistent are the same flag here: notificationType true means blocking and
    // ignores the occurrence limit.
    return (notificationType ? true : false);
  }

  /**
   * True if the notification freq is reached and not persistent
   *
   * @return [boolean] true if last execution, false otherwise
   */
  private boolean isLastExecution() {
    // With freq 3 this is true exactly when current is 3.
    return (!notificationType && current == freq);
  }

  /**
   * saves in user preferences this bundle
   *
   * @param bundle entries of string
   * @return ActionResult command status and data
   */
  private static Observable<ActionResult> saveIntoPrefs(Bundle bundle) {
    CommandRequest commandRequest = new CommandRequest(NotificationsCdnPlugin.getConsumedCommand(
        "SetUserPreferencesCommand"));
    commandRequest.getParameters().putBundle("entries", bundle);

    return BasePlugin.getPluginContext().runCommand(commandRequest);
  }

  /**
   * Method checking if the current notification should be triggered
   *
   * @param event Event to check
   * @return boolean true if the notification should be triggered, otherwise false
   */
  private boolean shouldBeTriggeredForEvent(TriggerEvent event) {
    return triggerList.contains(event);
  }

  /**
   * Method checking if the current notification should be triggered according to how many times it
   * has been triggered
   *
   * @return boolean true if the notification should be triggered, otherwise false
   */
  private boolean shouldBeTriggeredForOccurrence() {
    // Same condition as canBeTriggered; both are checked together before display.
    return (notificationType || current <= freq);
  }

  /**
   * Triggers an action opening the URL with the {@link #EXTERNE_URLTARGET} target
   *
   * @param pluginContext plugin context,
   * @param targetUrl action/url to trigger
   */
  private void triggerRelatedAction(PluginContext pluginContext, String targetUrl) {

    CommandRequest destinatedCommandRequest =
        new CommandRequest(NotificationsCdnPlugin.getConsumedCommand("TeldatecActionCommand"));
    // Every button action is sent with the browser target, so button urls open externally.
    destinatedCommandRequest.getParameters().putString("urlTarget", EXTERNE_URLTARGET);
    destinatedCommandRequest.getParameters().putString("url", targetUrl);

    // Fire-and-forget on a scheduler; the result is ignored and errors go only to the default
    // observer.
    pluginContext
        .runCommand(destinatedCommandRequest)
        .observeOn(Schedulers.io())
        .subscribeOn(Schedulers.io())
        .subscribe(new DefaultObserver<>());
  }

  /**
   * Displays the notification popup and handles the pressed button
   */
  private Observable<ActionResult> displayPopUp() {
    return Observable
        .just(new ActionResult(ActionResult.ActionResultState.SUCCEED))
        .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
          @Override
          public Observable<ActionResult> call(ActionResult actionResult) {
            final PluginContext pluginContext = BasePlugin.getPluginContext();
            String firstBtnText = textFirstButton;
            String secondBtnText = textSecondButton;

            // Set before the popup returns, so a second event in the same session skips a
            // non-blocking notification even if the user has not answered yet.
            hasBeenShownDuringThisSession = true;

            // Arguments are passed second-then-first, so buttonIndex 0 is matched to the second
            // button url and -1 to the first.
            pluginContext
                .displayPopup(title, text, secondBtnText, firstBtnText, null)
                .map(new Func1<ActionResult, ActionResult>() {
                  @Override
                  public ActionResult call(ActionResult actionPluginResult) {

                    //Saving current value of occurence
                    Bundle entries = new Bundle();
                    // The count is saved only once the popup reports a result, so a popup never
                    // answered leaves the stored count unchanged.
                    entries.putString(CURRENT + Notification.this.getId(), current + "");
                    saveIntoPrefs(entries).subscribe(new DefaultObserver<>());
                    if (actionPluginResult != null
                        && actionPluginResult.getData() != null
                        && actionPluginResult.getData().getInt("buttonIndex") == 0
                        && !urlSecondButton.equals("")) {
                      triggerRelatedAction(pluginContext, urlSecondButton);

                    } else if (actionPluginResult != null
                        && actionPluginResult.getData() != null
                        && actionPluginResult.getData().getInt("buttonIndex") == -1
                        && !urlFirstButton.equals("")) {
                      triggerRelatedAction(pluginContext, urlFirstButton);
                    }
                    return actionPluginResult;
                  }
                })
                .subscribe(new DefaultObserver<>());

            // Runs right after subscribing to the popup, without waiting for the button press, so
            // callers learn the blocking state immediately.
            actionResult.getData().putBoolean("blocking", isBLocking());
            return Observable.just(actionResult);
          }
        });
  }

  /**
   * ask result if the notification can or cannot be triggered
   *
   * @return boolean true if triggered, otherwise false
   */
  public boolean canBeTriggered() {
    return (notificationType || current <= freq);
  }

  /**
   * getter of the id
   *
   * @return id the unique id of a notification
   */
  public String getId() {
    return id;
  }

  /**
   * trigger notification if criterias are ok
   *
   * @param checkEvent the event that has supposedly triggered the notification
   * @return async action result info,
   * true if the notification is blocking, otherwise false
   */
  public Observable<ActionResult> triggerNotificationWithEvent(TriggerEvent checkEvent) {

    // Check if if the notification should be triggered
    if (!shouldBeTriggeredForEvent(checkEvent)) {
      // Not in the trigger list: FAILED, and the counter is untouched.
      return Observable.just(new ActionResult(ActionResult.ActionResultState.FAILED));
    }

    // Check if if the notification should be triggered only once
    if (checkEvent == TriggerEvent.TRIGGER_OPEN && hasBeenCheckedDuringThisSession) {
      // TRIGGER_OPEN counts once per session; the flag is reset by NotificationManager.load.
      return Observable.just(new ActionResult(ActionResult.ActionResultState.FAILED));
    }

    // Incremented before the limit check, so with current 0 and freq 1 the first event displays (1
    // <= 1) and the second does not (2 > 1).
    current++;
    hasBeenCheckedDuringThisSession = true;

    // Blocking notifications show on every qualifying event; non-blocking ones at most once per
    // session.
    if (canBeTriggered()
        && shouldBeTriggeredForOccurrence()
        && (isBLocking() || !hasBeenShownDuringThisSession)) {
      return displayPopUp();
    } else {
      // SUCCEED without "blocking" data, so the aggregate in NotificationManager treats this as
      // non-blocking.
      return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
    }
  }

  /**
   * Extract an integer value from a JSON object
   *
   * @param obj JSON object containing a specific key and its integer value
   * @param key Key of the JSON object
   * @return Integer value based on the key received
   */
  private static int getInt(JsonObject obj, String key, int defaultVale) {
    int val = defaultVale;
    try {
      // getAsInt also throws on non-numeric strings, falling back to defaultVale.
      val = obj.get(key).getAsInt();
    } catch (Exception e) {
      CdnLog.d("", e.getMessage(), e);
    }
    return val;
  }

  /**
   * setter of hasBeenCheckedDuringThisSession, default value is false
   */
  public void setHasBeenCheckedDuringThisSession(boolean hasBeenCheckedDuringThisSession) {
    this.hasBeenCheckedDuringThisSession = hasBeenCheckedDuringThisSession;
  }

  /**
   * Possible trigger events
   */
  public enum TriggerEvent {
    /**
     * TRIGGER_NONE and TRIGGER_MAX are never produced by getTriggerEvent.
     */
    TRIGGER_NONE,
    TRIGGER_OPEN,
    TRIGGER_FOREGROUND,
    TRIGGER_TRANSAC_COMPTES,
    TRIGGER_TRANSAC_VIREMENTS,
    TRIGGER_TRANSAC_PRELEVEMENTS,
    TRIGGER_TRANSAC_EPARGNE,
    TRIGGER_TRANSAC_CREDITS,
    TRIGGER_TRANSAC_SOLDE,
    TRIGGER_TRANSAC_CODE_CONF,
    TRIGGER_TRANSAC_ASSURANCES,
    TRIGGER_TRANSAC_VALIDER,
    TRIGGER_MAX
  }
}
