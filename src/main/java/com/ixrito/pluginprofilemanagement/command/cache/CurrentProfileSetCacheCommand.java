/*
 * Writes to the current profile's cache store. The id of the current profile is fetched first
 * through the exposed lookup command. The consumed cache-set command then runs with this command's
 * parameters and that id under "store". The set command's result is what callers get back.
 */
package com.ixrito.pluginprofilemanagement.command.cache;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;

import rx.Observable;
import rx.functions.Func1;

public class CurrentProfileSetCacheCommand extends BaseCommand {


    @Override
    public Observable<ActionResult> runAsPromise() {
        return BasePlugin.getPluginContext().runCommand(new CommandRequest(ProfileManagementPlugin.getExposedCommand("GetCurrentIdProfilesCommand")))
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {
                        // The lookup's result data carries the id under "profileId"; it becomes
                        // the store name with no validation.
                        String profileId = actionResult.getData().getString("profileId");

                        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("CacheSetCommand"));
                        request.setParameters(parameters);
                        // Because this put follows setParameters, the profile id overrides a
                        // caller's "store" entry, so writes stay in the current profile's store.
                        request.getParameters().putString("store", profileId);

                        return BasePlugin.getPluginContext().runCommand(request);
                    }
                });
    }

    /**
     * Any parameters are accepted.
     */
    @Override
    public boolean checkParameters() {
        return true;
    }
}
