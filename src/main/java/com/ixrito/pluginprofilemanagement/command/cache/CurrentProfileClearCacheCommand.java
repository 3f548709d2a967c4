/*
 * Clears the cache store that belongs to the current profile by chaining two commands. It first
 * runs the plugin's exposed command that reports the current profile id. It then runs the consumed
 * cache-clear command with this command's own parameters, plus that id as the store name. Callers
 * receive the clear command's result, not the lookup's.
 */
package com.ixrito.pluginprofilemanagement.command.cache;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;

import rx.Observable;
import rx.functions.Func1;

public class CurrentProfileClearCacheCommand extends BaseCommand {


    @Override
    public Observable<ActionResult> runAsPromise() {
        return BasePlugin.getPluginContext().runCommand(new CommandRequest(ProfileManagementPlugin.getExposedCommand("GetCurrentIdProfilesCommand")))
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {
                        // flatMap runs this once for each result the lookup emits; if the lookup
                        // signals an error, the error passes on and the clear command never runs.
                        String profileId = actionResult.getData().getString("profileId");

                        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getConsumedCommand("CacheClearCommand"));
                        request.setParameters(parameters);
                        // "store" is written after the caller's parameters are attached, so it
                        // overrides any "store" value the caller passed in.
                        request.getParameters().putString("store", profileId);

                        return BasePlugin.getPluginContext().runCommand(request);
                    }
                });
    }

    /**
     * Every parameter set is accepted, so nothing is checked before the chain runs.
     */
    @Override
    public boolean checkParameters() {
        return true;
    }
}
