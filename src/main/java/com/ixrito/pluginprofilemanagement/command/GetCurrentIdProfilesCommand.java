/*
 * Fetches the "profileId" preference and returns the preference command's result as is;
 * CurrentProfileExitCommand reads the id from it as a string under "profileId".
 */
package com.ixrito.pluginprofilemanagement.command;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;

import rx.Observable;

/**
 * retrieve the id of the store we are currently using
 */
public class GetCurrentIdProfilesCommand extends BaseCommand {

    @Override
    public boolean checkParameters() {
        return true;
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        CommandRequest commandRequest = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("PreferencesGet"));
        // The same key that SwitchProfilesCommand writes when it changes profile.
        commandRequest.getParameters().putString("key", "profileId");
        return BasePlugin.getPluginContext().runCommand(commandRequest);
    }
}
