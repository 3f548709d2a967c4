/*
 * Changes the active profile by writing the new id to the "profileId" preference, optionally after
 * saving the current cookies through ProfileHelper. When the cookie save fails, its result is
 * returned and no switch happens. After a successful write, the new profile's cookies are loaded
 * in a separate background subscription that sends ON_PROFILE_CHANGED when it completes, while the
 * write result is returned without waiting for it.
 */
package com.ixrito.pluginprofilemanagement.command;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;
import com.ixrito.pluginprofilemanagement.helpers.ProfileHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Switch from current profile to another one <br />
 * <br />requirements:
 * <li/>Current profil Id is stored in : "profileId"
 */
public class SwitchProfilesCommand extends BaseCommand {
  /**
   * Filled by checkParameters, defaulting to true when "saveCookies" is not passed.
   */
  private boolean mSaveCookies;

  private final String PROFILE_ID = "profileId";
  private String mProfileId;

  public SwitchProfilesCommand() {
  }

  @Override public boolean checkParameters() {
    mProfileId = parameters.getString(PROFILE_ID);
    mSaveCookies = parameters.getBoolean("saveCookies", true);

    // The id must be present and non-empty; it is kept as a string and stored as such.
    return parameters.containsKey(PROFILE_ID) && !TextUtils.isEmpty(mProfileId);
  }

  @Override public Observable<ActionResult> runAsPromise() {
    if (mSaveCookies) {
      // Save the current profile cookies before switching.
      return ProfileHelper.saveCurrentProfileCookiesAsObservable().flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
        @Override public Observable<ActionResult> call(ActionResult actionResult) {
          // Any state other than SUCCEED from the cookie save skips the switch and is passed on as
          // the command's result.
          if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
            return switchProfile(mProfileId);
          } else {
            return Observable.just(actionResult);
          }
        }
      }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io());
    } else {
      return switchProfile(mProfileId);
    }
  }

  /**
   * Save the selected profileID.
   */
  private Observable<ActionResult> switchProfile(String profileId) {
    // Hide logout progress bar and button.
    Event event = EventType.ON_CUSTOM_EVENT.getEvent().withInfo("hide_logout_progressbar", "true").withInfo("hide_logout_button", "true");
    // Sent as soon as switchProfile is called, before the preference write is subscribed; on the
    // path without cookie saving, that happens during runAsPromise itself.
    BasePlugin.getPluginContext().sendEvent(event);

    CommandRequest commandRequest = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("PreferencesSet"));
    Bundle bundle = new Bundle();
    bundle.putString("profileId", profileId);
    commandRequest.getParameters().putBundle("entries", bundle);
    return BasePlugin.getPluginContext().runCommand(commandRequest).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
      @Override public Observable<ActionResult> call(final ActionResult actionResult) {
        // Cookie loading is subscribed here with DefaultObserver rather than chained, so its
        // errors and completion do not reach the returned stream.
        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
          // load the switched profile cookies, then notify the profile change
          ProfileHelper.loadSwitchedProfileCookies().doOnCompleted(new Action0() {
            @Override public void call() {
              BasePlugin.getPluginContext().sendEvent(EventType.ON_PROFILE_CHANGED.getEvent());
            }
          }).observeOn(Schedulers.newThread()).subscribeOn(Schedulers.newThread())
              .subscribe(new DefaultObserver<>());
        }
        return Observable.just(actionResult);
      }
    }).observeOn(Schedulers.newThread()).subscribeOn(Schedulers.newThread());
  }
}
