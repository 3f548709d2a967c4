/*
 * Adds a profile or renames one: it fetches the id list through GetAllIdProfilesCommand, assigns a
 * new id when none was given, then writes the list and the name through two PreferencesSet
 * requests in that order. checkParameters fills the fields that runAsPromise reads, so it has to
 * run first. The result of the list write is returned with the profile id added, and
 * ON_PROFILE_CREATED is sent with the id and the list size.
 */
package com.ixrito.pluginprofilemanagement.command;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class AddProfilesCommand extends BaseCommand {
  private String mProfileNameToAdd;
  /**
   * -1 means no id was passed and a new one must be allocated; any other value names an existing
   * profile whose name is overwritten.
   */
  private int mProfileIdToEdit;
  /**
   * Size of the list after any addition, kept for the event sent once both writes are done.
   */
  private int profilesCount;

  @Override public Observable<ActionResult> runAsPromise() {
    CommandRequest request = new CommandRequest(ProfileManagementPlugin.getExposedCommand("GetAllIdProfilesCommand"));
    return BasePlugin.getPluginContext().runCommand(request).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
      @Override public Observable<ActionResult> call(final ActionResult actionResult) {
        List<Integer> profilesList = extractListOfProfilesId(actionResult);
        // For example, [0, 2, 5] gives 6, the list becomes [0, 2, 5, 6] and the count 4; an empty
        // list gives 0. When editing, the list is saved back unchanged and the count is its
        // current size.
        if (mProfileIdToEdit == -1) {
          // new profile id follows the last id of the list
          mProfileIdToEdit = profilesList.isEmpty() ? 0 : (profilesList.get(profilesList.size() - 1) + 1);
          profilesList.add(mProfileIdToEdit);
        }
        profilesCount = profilesList.size();

        // save the profiles list and the profile name
        Observable<ActionResult> saveProfilesListObservable = saveProfilesList(profilesList);
        Observable<ActionResult> saveProfileNameObservable = saveProfileName(mProfileIdToEdit, mProfileNameToAdd);
        // concat subscribes to the name write only after the list write completes, and toList
        // waits for both, so the event below fires after both writes.
        return Observable.concat(saveProfilesListObservable, saveProfileNameObservable).toList().flatMap(new Func1<List<ActionResult>, Observable<ActionResult>>() {
          @Override
          public Observable<ActionResult> call(final List<ActionResult> actionResults) {
            if (actionResults != null && !actionResults.isEmpty()) {
              actionResults.get(0).getData().putInt("profileId", mProfileIdToEdit);
              sendOnProfileCreatedEvent(String.valueOf(mProfileIdToEdit), String.valueOf(profilesCount));
            }
            return Observable.just(actionResults.get(0)); // first result comes from saveProfilesList
          }
        });
      }
    });
  }

  @Override
  public boolean checkParameters() {
    mProfileNameToAdd = parameters.getString("ProfileName");
    mProfileIdToEdit = parameters.getInt("profileId", -1);
    // The name is required; profileId is optional and defaults to -1, which selects the add path.
    return !TextUtils.isEmpty(mProfileNameToAdd);
  }

  /**
   * Gives an empty list when the result has no "profiles" entry, so the caller can still append
   * the new id to it.
   */
  private List<Integer> extractListOfProfilesId(ActionResult actionResult) {
    List<Integer> profilesList;
    ArrayList<Integer> profilesListIDs = actionResult.getData().getIntegerArrayList("profiles");
    if (profilesListIDs == null) {
      profilesList = new ArrayList<>();
    } else {
      profilesList = profilesListIDs;
    }
    return profilesList;
  }

  private void sendOnProfileCreatedEvent(String mProfileIdToEdit, String profileCount) {
    Event event = EventType.ON_PROFILE_CREATED.getEvent().withInfo("profileId", mProfileIdToEdit).withInfo("profilesCount", profileCount);
    BasePlugin.getPluginContext().sendEvent(event);
  }

  public Observable<ActionResult> saveProfileName(int profileId, String profileName) {
    // store the profile name in the preferences store of the given profile id
    CommandRequest request = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("PreferencesSet"));
    Bundle bundle = new Bundle();
    bundle.putString("ProfileName", profileName);
    request.getParameters().putBundle("entries", bundle);
    request.getParameters().putString("store", String.valueOf(profileId));
    return BasePlugin.getPluginContext().runCommand(request);
  }

  /**
   * Serialises the ids into one string under "profiles"; no store parameter is set here, unlike
   * saveProfileName.
   */
  public Observable<ActionResult> saveProfilesList(List<Integer> profilesList) {
    CommandRequest request = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("PreferencesSet"));
    Bundle bundle = new Bundle();
    bundle.putString("profiles", ProfileManagementUtils.profilesListToString(profilesList));
    request.getParameters().putBundle("entries", bundle);
    return BasePlugin.getPluginContext().runCommand(request);
  }
}
