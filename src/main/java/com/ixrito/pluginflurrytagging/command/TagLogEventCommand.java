/*
 * Logs one named Flurry event when the stored consent value allows it. checkParameters reads the
 * required identifier. runAsPromise then checks consent in shared preferences. If a Flurry session
 * is already active, it logs at once. Otherwise it starts Flurry through FlurryHelper.initFlurry
 * and logs when that reports success. Apart from the early consent failure, the emitted
 * ActionResult carries the command's parameters.
 */
package com.ixrito.pluginflurrytagging.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginflurrytagging.helper.FlurryHelper;

import rx.Observable;
import rx.functions.Func1;

/**
 * TagLogEventCommand is a command used to tag event concerning data.
 */
public class TagLogEventCommand extends BaseCommand {

  /**
   * Set only by checkParameters, which runAsPromise relies on having run first.
   */
  private String identifier;

  @Override
  public boolean checkParameters() {
    identifier = parameters.getString("identifier");
    // A null or empty identifier fails validation: "" returns false, "login" returns true.
    return !TextUtils.isEmpty(identifier);
  }

  @Override
  public Observable<ActionResult> runAsPromise() {
    // Get user consent
    SharedPreferences preferences = BasePlugin.getPluginContext()
                                              .getApplication()
                                              .getBaseContext()
                                              .getSharedPreferences("COOKIES_PREF",
                                                                    Context.MODE_PRIVATE);
    // A missing key gives null, which the next check treats as no consent.
    String consent = preferences.getString("valeur_eu_consent", null);
    // No tagging if user did not accept
    if (consent == null || consent.substring(1, 2)
                                  .equals("0")) {
      // Example: a stored value "10" has "0" at index 1, so a FAILED result is emitted and no
      // event is logged.
      return Observable.just(new ActionResult(ActionResult.ActionResultState.FAILED));
    }
    // Run directly if session has started, otherwise wait for session creation and run
    // after that.
    if (FlurryHelper.hasFlurrySessionStarted()) {
      FlurryAgent.logEvent(identifier);
      ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);
      // Copies every request parameter, identifier included, into the returned result.
      result.getData()
            .putAll(this.parameters);
      return Observable.just(result);
    } else {
      // Lazy: nothing starts until a caller subscribes. The flatMap runs only after initFlurry
      // emits, which for a new session is when its session-start listener fires.
      Observable<ActionResult> runCommand = FlurryHelper.initFlurry()
                                                        .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                                                          @Override
                                                          public Observable<ActionResult> call(ActionResult actionResult) {
                                                            if (actionResult.getState() == ActionResult
                                                                .ActionResultState.SUCCEED) {
                                                              // Logs only on SUCCEED, but the parameters are still
                                                              // attached below when the state is not SUCCEED.
                                                              FlurryAgent.logEvent(TagLogEventCommand.this.identifier);
                                                            }
                                                            actionResult.getData()
                                                                        .putAll(TagLogEventCommand.this.parameters);
                                                            return Observable.just(actionResult);
                                                          }
                                                        });
      return runCommand;
    }
  }
}
