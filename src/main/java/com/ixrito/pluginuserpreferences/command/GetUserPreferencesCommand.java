package com.ixrito.pluginuserpreferences.command;

import android.content.SharedPreferences;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.pluginuserpreferences.UserPreferencesPlugin;
import com.ixrito.pluginuserpreferences.UserPreferencesUtils;

import rx.Observable;

/**
 * Command to fetch a pice of information into the main shared preferences space (ie: global user preferences, ...).
 * <p>
 * >> Usage:<br/>
 * <br/>
 * .callAction("GetUserPreferencesCommand", {<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;key: "lang",<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;store: "myStore"<br/>
 * }, function(data) {<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;// data is the action result<br/>
 * }, function(error) {<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;// error is the detected error<br/>
 * });
 * <p>
 * --------------------------------------------------------------<br/>
 * Notes: The principal shared preferences space is used when the parameter 'store' is not set.<br/>
 */
public class GetUserPreferencesCommand extends BaseCommand {

    private String mPreferenceKey;

    @Override
    public boolean checkParameters() {
        // Key must be present, non-null and non-empty for the command to run.
        mPreferenceKey = parameters.getString(UserPreferencesPlugin.USER_PREFERENCE_KEY);
        return parameters.containsKey(UserPreferencesPlugin.USER_PREFERENCE_KEY) && mPreferenceKey != null && mPreferenceKey.length() > 0;
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        return run(UserPreferencesUtils.getSharedPreferencesByStore(parameters));
    }

    /**
     * Execute the command on the given shared preferences store.
     *
     * @param sharedPreferences The shared preferences store.
     * @return The command action result.
     */
    protected Observable<ActionResult> run(final SharedPreferences sharedPreferences) {
        final ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);
        // A missing key reads as an empty string, so "absent" and "stored empty" look the same to
        // the caller.
        final String ppValue = sharedPreferences.getString(mPreferenceKey, "");

        // Add param
        result.getData().putString(mPreferenceKey, ppValue);
        return Observable.just(result);
    }
}
