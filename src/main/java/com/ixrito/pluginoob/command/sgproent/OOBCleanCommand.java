/*
 * Clears the current profile's OOB preferences by writing an empty string to each of six keys
 * through the consumed CurrentProfilePreferencesSetCommand. It returns that command's observable
 * directly, so the command's result and errors become the caller's.
 */
package com.ixrito.pluginoob.command.sgproent;

import android.os.Bundle;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.helpers.OOBHelper;

public class OOBCleanCommand extends BaseCommand {

    private Bundle createParameters() {

        Bundle entries = new Bundle();
        entries.putString("oobSeaId", "");
        entries.putString("oobStatus", "");
        entries.putString("oobProfileName", "");
        entries.putString("oobTerminalName", "");
        entries.putString("activationToken", "");
        entries.putString("oobNbPendingTrs", "");

        return entries;
    }

    @Override
    public rx.Observable<ActionResult> runAsPromise() {

        // The log line is sent and the request is built as soon as runAsPromise is called, before
        // anyone subscribes.
        OOBHelper.logSas("info", "start_CleanCommand");

        // add entries
        //appels preference
        CommandRequest request = new CommandRequest(OOBPlugin.getConsumedCommand("CurrentProfilePreferencesSetCommand"));
        request.getParameters().putBundle("entries", createParameters());

        return BasePlugin.getPluginContext().runCommand(request);

    }

    @Override
    public boolean checkParameters() {
        return true;
    }
}
