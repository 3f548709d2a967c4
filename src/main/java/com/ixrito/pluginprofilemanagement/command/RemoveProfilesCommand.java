/*
 * Deletes a profile by id: it loads the id list through GetAllIdProfilesCommand, drops the id,
 * then clears that profile's cache store, clears its preferences store and saves the shortened
 * list. The three writes are merged, so their results arrive in completion order, each tagged with
 * the removed profileId.
 */
package com.ixrito.pluginprofilemanagement.command;

import android.os.Bundle;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementUtils;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func1;

public class RemoveProfilesCommand extends BaseCommand {
  private int mProfileIdToRemove;
  public static final String PROFILE_ID = "profileId";

  @Override public boolean checkParameters() {
    // getInt yields 0 when the key is absent; the containsKey check below is what rejects that
    // case.
    mProfileIdToRemove = this.parameters.getInt(PROFILE_ID);
    return parameters.containsKey(PROFILE_ID);
  }

  @Override public Observable<ActionResult> runAsPromise() {
    // We have to clear cache, user prefs then save new list of profiles.
    // 1/ Get all profiles
    CommandRequest getAllIdProfilesCommand = new CommandRequest(ProfileManagementPlugin.getExposedCommand("GetAllIdProfilesCommand"));
    return BasePlugin.getPluginContext().runCommand(getAllIdProfilesCommand).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
      @Override public Observable<ActionResult> call(ActionResult actionResult) {
        // 2/ Remove profile to remove from the profiles list.
        ArrayList<Integer> profilesListIDs = actionResult.getData().getIntegerArrayList("profiles");
        if (profilesListIDs != null) {
          // Integer.valueOf makes this remove the matching value rather than the element at that
          // index; for example, removing 5 from [0, 2, 5] leaves [0, 2]. An id not in the list
          // leaves it unchanged.
          profilesListIDs.remove(Integer.valueOf(mProfileIdToRemove));
        }

        // 3/ Clear cache and user prefs and save the new list
        Observable<ActionResult> observable = Observable.merge(clearCache(), clearUserPrefs(), saveProfilesList(profilesListIDs));
        return observable.map(new Func1<ActionResult, ActionResult>() {
          @Override public ActionResult call(ActionResult actionResult) {
            actionResult.getData().putInt(PROFILE_ID, mProfileIdToRemove);
            return actionResult;
          }
        });
      }
    });
  }


  /**
   * Both clearing requests target the store named by the id as a string, the same naming
   * AddProfilesCommand uses when saving a profile name.
   */
  private Observable<ActionResult> clearCache() {
    CommandRequest commandRequest = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("CacheClearCommand"));
    commandRequest.getParameters().putString("store", String.valueOf(mProfileIdToRemove));
    return BasePlugin.getPluginContext().runCommand(commandRequest);
  }

  private Observable<ActionResult> clearUserPrefs() {
    CommandRequest commandRequest = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("PreferencesClear"));
    commandRequest.getParameters().putString("store", String.valueOf(mProfileIdToRemove));
    return BasePlugin.getPluginContext().runCommand(commandRequest);
  }

  private Observable<ActionResult> saveProfilesList(ArrayList<Integer> profilesListIDs) {
    Bundle bundle = new Bundle();
    bundle.putString("profiles", ProfileManagementUtils.profilesListToString(profilesListIDs));
    CommandRequest commandRequest = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("PreferencesSet"));
    commandRequest.getParameters().putBundle("entries", bundle);
    return BasePlugin.getPluginContext().runCommand(commandRequest);
  }

  private Observable<ActionResult> switchTo(String newProfile) {
    CommandRequest commandRequest = new CommandRequest(ProfileManagementPlugin.getExposedCommand("SwitchProfilesCommand"));
    commandRequest.getParameters().putString("profileId", newProfile);
    return BasePlugin.getPluginContext().runCommand(commandRequest);
  }
}
