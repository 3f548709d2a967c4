package com.ixrito.pluginprofilemanagement.command;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;

import rx.Observable;

/**
 * This command allow to get the user name of the current profile
 */
public class GetCurrentProfileNameCommand extends BaseCommand {

    /**
     * This must match the key AddProfilesCommand uses when it writes the name into a profile's
     * store.
     */
    private static final String KEY_PROFILE_NAME = "ProfileName"; // constant key used to pass the name of the profile in the Bundle
    
     @Override
     public boolean checkParameters() {
          return true;
     }

    @Override
    public Observable<ActionResult> runAsPromise() {
        // ask to run the dedicated command to execute to get the current profile user pref value
        CommandRequest commandRequest = new CommandRequest(ProfileManagementPlugin.getExposedCommand("CurrentProfileGetUserPreferencesCommand"));
        // The read is delegated to a command scoped to the current profile, so no profile id is
        // needed here.
        commandRequest.getParameters().putString("key", KEY_PROFILE_NAME);
        return BasePlugin.getPluginContext().runCommand(commandRequest);
    }

}
