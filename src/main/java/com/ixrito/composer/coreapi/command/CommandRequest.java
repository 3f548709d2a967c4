/*
 * Builds command requests either from a CommandName or from a URL path, where the path is prefixed
 * with the command scheme and its host plus path form the command name.
 */
package com.ixrito.composer.coreapi.command;

import android.net.Uri;

import com.ixrito.composer.coreapi.ActionRequest;
import com.ixrito.composer.coreapi.plugin.CommandName;

/**
 * Object to exec and handle commands (ActionRequest with a CommandName)
 */
public class CommandRequest extends ActionRequest {

    private CommandRequest(final String commandName) {
        super(commandName);
    }

    public static CommandRequest getCommandRequestFromUrl(final String path) {
        final Uri request = Uri.parse(ActionRequestScheme.COMMAND_SCHEME + "://" + path);
        // For "user/login?x=1" the host is "user" and the path is "/login", so the name is
        // "user/login"; the query is left to buildBundleWithParameters.
        final String commandName = request.getHost() + request.getPath();
        CommandRequest action = new CommandRequest(commandName);
        return (CommandRequest) action.buildBundleWithParameters(request);
    }

    public CommandRequest(final CommandName commandName) {
        this(commandName.getName());
    }

}
