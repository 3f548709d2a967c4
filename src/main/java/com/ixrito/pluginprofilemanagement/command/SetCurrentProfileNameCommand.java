package com.ixrito.pluginprofilemanagement.command;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;

import rx.Observable;

/**
 * This command allow to set the user name of the current profile
 */
public class SetCurrentProfileNameCommand extends BaseCommand {

    private static final String KEY_PROFILE_NAME = "ProfileName"; // constant key used to pass the name of the profile in the Bundle
    
     @Override
     public boolean checkParameters() {
          // An empty or missing name is rejected before any request is made.
          return !TextUtils.isEmpty(parameters.getString(KEY_PROFILE_NAME));
     }

    @Override
    public Observable<ActionResult> runAsPromise() {
        // ask to run the dedicated command to execute to set the current profile with the specified name
        CommandRequest commandRequest = new CommandRequest(ProfileManagementPlugin.getExposedCommand("CurrentProfileSetUserPreferencesCommand"));
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PROFILE_NAME, parameters.getString(KEY_PROFILE_NAME));
        commandRequest.getParameters().putBundle("entries", bundle);
        return BasePlugin.getPluginContext().runCommand(commandRequest);
    }


}
