package com.ixrito.pluginuserpreferences.command;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.pluginuserpreferences.UserPreferencesUtils;

import rx.Observable;

/**
 * Command to fetch a pice of information into a secured user preferences (ie: User credentials, session token, ...).
 * <p>
 * >> Usage:<br/>
 * <br/>
 * .callAction("GetSecuredUserPreferencesCommand", {<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;key: "lang",<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;store: "myStore"<br/>
 * }, function(data) {<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;// data is the action result<br/>
 * }, function(error) {<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;// error is the detected error<br/>
 * });
 * <p>
 */
public class GetSecuredUserPreferencesCommand extends GetUserPreferencesCommand {

    /**
     * Reuses the parent key check; only the backing store differs.
     */
    @Override
    public Observable<ActionResult> runAsPromise() {
        return run(UserPreferencesUtils.getSecuredPreferencesByStore(parameters));
    }
}
