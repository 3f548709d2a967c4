package com.ixrito.pluginuserpreferences.command;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.pluginuserpreferences.UserPreferencesUtils;

import rx.Observable;

/**
 * Command to clear all user preferences into a secured space (ie: User credentials, session token, ...).
 * <p>
 * >> Usage:<br/>
 * <br/>
 * .callAction("ClearSecuredUserPreferencesCommand", {<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;store: "myStore"<br/>
 * }, function(data) {<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;// data is the action result<br/>
 * }, function(error) {<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;// error is the detected error<br/>
 * });
 * <p>
 */
public class ClearSecuredUserPreferencesCommand extends ClearUserPreferencesCommand {

    /**
     * The same clear logic is applied to the encrypted store for the given store id.
     */
    @Override
    public Observable<ActionResult> runAsPromise() {
        return run(UserPreferencesUtils.getSecuredPreferencesByStore(parameters));
    }
}
