package com.ixrito.pluginuserpreferences.command;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.pluginuserpreferences.UserPreferencesUtils;

/**
 * Command to store a pice of information into a secured user preferences (ie: User credentials, session token, ...).
 * <p>
 * >> Usage:<br/>
 * <br/>
 * .callAction("SetSecuredUserPreferencesCommand", {<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;entries: {<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;lang: "fr-FR"<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;},<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;store: "myStore"<br/>
 * }, function(data) {<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;// data is the action result<br/>
 * }, function(error) {<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;// error is the detected error<br/>
 * });
 * <p>
 */
public class SetSecuredUserPreferencesCommand extends SetUserPreferencesCommand {

    /**
     * Entries are written to the encrypted store for the given store id instead of the plain one.
     */
    @Override
    protected ActionResult run() throws CommandException {
        return run(UserPreferencesUtils.getSecuredPreferencesByStore(parameters));
    }
}
