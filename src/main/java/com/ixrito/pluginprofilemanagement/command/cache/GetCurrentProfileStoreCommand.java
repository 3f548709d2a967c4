/*
 * Returns the current profile id by forwarding straight to the plugin's exposed profile-id lookup
 * command. Its result, including the "profileId" entry that sibling commands use as a store name,
 * is returned unchanged.
 */
package com.ixrito.pluginprofilemanagement.command.cache;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;

import rx.Observable;

public class GetCurrentProfileStoreCommand extends BaseCommand {


    @Override
    public Observable<ActionResult> runAsPromise() {
        return
                BasePlugin.getPluginContext()
                        .runCommand(new CommandRequest(ProfileManagementPlugin.getExposedCommand("GetCurrentIdProfilesCommand")));

    }

    /**
     * No parameter is read, so any request is accepted.
     */
    @Override
    public boolean checkParameters() {
        return true;
    }
}
