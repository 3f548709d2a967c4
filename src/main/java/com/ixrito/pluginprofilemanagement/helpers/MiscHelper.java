package com.ixrito.pluginprofilemanagement.helpers;

import android.os.Bundle;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;

/**
 * Holder class for all miscellaneous helper methods used by the plugin.
 */
public final class MiscHelper {
    /**
     * Static holder only; instances are never created.
     */
    private MiscHelper() {
    }

    /**
     * Reset to zero (default value) the nbContracts value set for the current profile.
     */
    public static void resetNbContractsValue() {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getExposedCommand("CurrentProfileSetUserPreferencesCommand"));
        Bundle bundle = new Bundle();
        // The count is stored as the string "0", matching the other string-valued profile
        // preferences written through the same command.
        bundle.putString("nbContracts", "0");
        request.getParameters().putBundle("entries", bundle);
        // Fire-and-forget: the result is consumed by a default observer, so failures are not
        // reported to the caller.
        BasePlugin.getPluginContext().runCommand(request).subscribe(new DefaultObserver<>());
    }
}
