/*
 * Wraps the Flurry SDK lifecycle for the plugin: setup gated by consent, session start on app
 * activation and session end on resignation. On each subscription, initFlurry's Observable builds
 * the agent with the configured key and opens a session. It emits SUCCEED when the listener
 * reports that the session started. That start also sets the shared flurryInitialized flag, which
 * startSession needs before it will reopen sessions; until then startSession does nothing.
 */
package com.ixrito.pluginflurrytagging.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginflurrytagging.PFTPlugin;

import rx.Observable;
import rx.Subscriber;

/**
 * Flurry helper class.
 */
public final class FlurryHelper {

  /**
   * Stays false until a session has started through initFlurry; nothing here resets it.
   */
  private static boolean flurryInitialized = false;
  public static final String TAG = "FlurryHelper";

  private FlurryHelper() {
  }

  public static void finishFlurry() {
    try {
      // Ends only an active session; an IllegalStateException from the SDK is logged at debug
      // level and swallowed.
      if (FlurryAgent.isSessionActive()) {
        FlurryAgent.onEndSession(BasePlugin.getPluginContext()
                                 .getApplication()
                                 .getApplicationContext());
      }
    } catch (IllegalStateException e) {
      CdnLog.d(TAG, e.getMessage(), e);
    }
  }

  public static boolean hasFlurrySessionStarted() {
    return FlurryAgent.isSessionActive();
  }

  public static Observable<ActionResult> initFlurry() {
    SharedPreferences preferences = BasePlugin.getPluginContext()
                                              .getApplication()
                                              .getBaseContext()
                                              .getSharedPreferences("COOKIES_PREF",
                                                                    Context.MODE_PRIVATE);
    String consent = preferences.getString("valeur_eu_consent", null);
    // Same rule as TagLogEventCommand: null, or "0" at index 1, returns FAILED without touching
    // Flurry.
    if (consent == null || consent.substring(1, 2)
                                  .equals("0")) {
      return Observable.just(new ActionResult(ActionResult.ActionResultState.FAILED));
    }
    return Observable.create(new Observable.OnSubscribe<ActionResult>() {
      @Override
      public void call(final Subscriber<? super ActionResult> subscriber) {
        final Context context = BasePlugin.getPluginContext()
                                          .getApplication()
                                          .getApplicationContext();
        String flurryApiKeyAndroid = PFTPlugin.getConfiguration("flurryApiKeyAndroid");
        FlurryAgentListener sessionListener = new FlurryAgentListener() {
          @Override
          public void onSessionStarted() {
            CdnLog.d(TAG, "Flurry session started.");
            FlurryAgent.setReportLocation(true);
            sendSuccessSignal(subscriber);
            // Set after the success signal, so code run synchronously by the subscriber during
            // onNext still sees it false.
            flurryInitialized = true;
          }
        };
        FlurryAgent.Builder eventBuilder = new FlurryAgent.Builder();
        eventBuilder.withLogEnabled(false);
        eventBuilder.withLogLevel(2);
        eventBuilder.withListener(sessionListener);
        eventBuilder.build(context, flurryApiKeyAndroid);
        // Success is not emitted here but from onSessionStarted, so if the listener never fires
        // the Observable never emits.
        FlurryAgent.onStartSession(context);
      }
    });
  }

  public static void sendSuccessSignal(Subscriber<? super ActionResult> subscriber) {
    // Emits at most once per subscriber: after onCompleted and unsubscribe, a later listener call
    // finds it unsubscribed and does nothing.
    if (subscriber != null && !subscriber.isUnsubscribed()) {
      subscriber.onNext(new ActionResult(ActionResult.ActionResultState.SUCCEED));
      subscriber.onCompleted();
      subscriber.unsubscribe();
    }
  }

  public static void startSession() {
    try {
      // Before the first successful init this skips the restart, so app activation is ignored.
      if (flurryInitialized) {
        FlurryAgent.onStartSession(BasePlugin.getPluginContext()
                                 .getApplication()
                                 .getApplicationContext());
      }
    } catch (IllegalStateException e) {
      CdnLog.d(TAG, e.getMessage(), e);
      // Recovers from an SDK state error by running the full init again, with its result sent to a
      // DefaultObserver.
      FlurryHelper.initFlurry()
                  .subscribe(new DefaultObserver<ActionResult>());
    }
  }
}
