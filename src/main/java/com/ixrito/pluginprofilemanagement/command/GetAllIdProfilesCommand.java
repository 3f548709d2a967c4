/*
 * Reads the "profiles" preference, a single string, and turns it into an integer list through
 * ProfileManagementUtils; AddProfilesCommand and RemoveProfilesCommand read that list back under
 * "profiles".
 */
package com.ixrito.pluginprofilemanagement.command;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementUtils;

import rx.Observable;
import rx.functions.Func1;

/**
 * retrieve all store id in the key "profiles"
 */
public class GetAllIdProfilesCommand extends BaseCommand {

    @Override
    public boolean checkParameters() {
        return true;
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        CommandRequest commandRequest = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("PreferencesGet"));
        commandRequest.getParameters().putString("key", "profiles");
        // A new SUCCEED result is built for each preference result, so only the parsed list is
        // passed on, not the original data or state.
        return BasePlugin.getPluginContext().runCommand(commandRequest).map(new Func1<ActionResult, ActionResult>() {
            @Override
            public ActionResult call(ActionResult actionResult) {
                // The preference value comes back under the same key it was requested with.
                String profileIdList = actionResult.getData().getString("profiles");
                ActionResult actionResultSuccess = new ActionResult(ActionResult.ActionResultState.SUCCEED);
                actionResultSuccess.getData().putIntegerArrayList("profiles", ProfileManagementUtils.profilesListFromString(profileIdList));
                return actionResultSuccess;
            }
        });
    }
}
