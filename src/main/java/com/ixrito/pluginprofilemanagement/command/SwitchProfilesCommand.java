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

import k.d_2;
import k.k.g_2;
import k.p.a;

/**
 * Switch from current profile to another one <br />
 * <br />requirements:
 * <li/>Current profil Id is stored in : "profileId"
 */
public class SwitchProfilesCommand extends BaseCommand {
  private boolean mSaveCookies;

  private final String PROFILE_ID = "profileId";
  private String mProfileId;

  public SwitchProfilesCommand() {
  }

  @Override public boolean checkParameters() {
    mProfileId = parameters.getString(PROFILE_ID);
    // Cookies are saved by default unless the caller passes saveCookies=false.
    mSaveCookies = parameters.getBoolean("saveCookies", true);

    // A present but empty id is rejected, as well as a missing one.
    return parameters.containsKey(PROFILE_ID) && !TextUtils.isEmpty(mProfileId);
  }

  @Override public d_2<ActionResult> runAsPromise() {
    if (mSaveCookies) {
      // Save the current profile cookies before switching.
      return ProfileHelper.saveCurrentProfileCookiesAsObservable().p(new g_2<ActionResult, d_2<ActionResult>>() {
        @Override public d_2<ActionResult> call(ActionResult actionResult) {
          if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
            return switchProfile(mProfileId);
          } else {
            return d_2.t(actionResult);
          }
        }
      }).C(a.f()).U(a.f());
    } else {
      return switchProfile(mProfileId);
    }
  }

  /**
   * Save the selected profileID.
   */
  private d_2<ActionResult> switchProfile(String profileId) {
    // Hide logout progress bar and button.
    Event event = EventType.ON_CUSTOM_EVENT.getEvent().withInfo("hide_logout_progressbar", "true").withInfo("hide_logout_button", "true");
    // This event is sent when switchProfile is called, before the preference write is subscribed.
    BasePlugin.getPluginContext().sendEvent(event);

    CommandRequest commandRequest = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("PreferencesSet"));
    Bundle bundle = new Bundle();
    bundle.putString("profileId", profileId);
    commandRequest.getParameters().putBundle("entries", bundle);
    return BasePlugin.getPluginContext().runCommand(commandRequest).p(new g_2<ActionResult, d_2<ActionResult>>() {
      @Override public d_2<ActionResult> call(final ActionResult actionResult) {
        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
          // load the switched profile cookies, then notify the profile change
          ProfileHelper.loadSwitchedProfileCookies().h(new k.k.a() {
            @Override public void call() {
              BasePlugin.getPluginContext().sendEvent(EventType.ON_PROFILE_CHANGED.getEvent());
            }
          }).C(a.d()).U(a.d())
              .O(new DefaultObserver<>());
        }
        return d_2.t(actionResult);
      }
    }).C(a.d()).U(a.d());
  }
}
