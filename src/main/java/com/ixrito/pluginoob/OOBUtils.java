/*
 * Reads the current profile's seaId, which is stored as the preference "oobSeaId". The value is
 * fetched through the platform's profile-preferences command, and the calling thread is blocked
 * until the first result arrives.
 */
package com.ixrito.pluginoob;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;

import rx.Observable;

/**
 * A set of methods defined as static.
 */
public class OOBUtils
{
    //================================================================================
    // Methods
    //================================================================================

    //--------------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------------

    public static String getCurrentProfileSeaId()
    {
        // Blocks until the preference is read
        return getSharedPref("oobSeaId").toBlocking().first().getData().getString("oobSeaId");
    }

    //--------------------------------------------------------------------------------
    // Private Methods
    //--------------------------------------------------------------------------------

    private static Observable<ActionResult> getSharedPref(final String key)
    {
        // The command name is built directly instead of coming from a plugin descriptor. The
        // requested key is sent under "key", and the caller reads the value back from the result
        // data under that same key.
        final CommandRequest commandRequest = new CommandRequest(ConsumedCommandName.getUnsafeConsumedCommandName("currentProfile/preferences/get"));
        commandRequest.getParameters().putString("key", key);
        return BasePlugin.getPluginContext().runCommand(commandRequest);
    }
}
