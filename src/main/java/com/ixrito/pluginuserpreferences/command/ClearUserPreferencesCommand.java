package com.ixrito.pluginuserpreferences.command;

import android.content.SharedPreferences;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.pluginuserpreferences.UserPreferencesUtils;

import rx.Observable;

/**
 * Command to clear all user preferences into the main shared preferences space (ie: global user preferences, ...).
 * <p>
 * >> Usage:<br/>
 * <br/>
 * .callAction("ClearUserPreferencesCommand", {<br/>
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
public class ClearUserPreferencesCommand extends BaseCommand {

    /**
     * Log tag for the clear command.
     */
    private static final String TAG = "CleatUserPrefCommand";

    @Override
    public boolean checkParameters() {
        // No parameters are required; a missing store falls back to the default store.
        return true;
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
        // This clears every key in the selected store only, not in other stores.
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        // apply writes asynchronously, so success is reported before the data reaches disk.
        editor.apply();
        CdnLog.i(TAG, "User preferences cleared");

        final ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);
        result.getData().putString("message", "User preferences cleared");
        return Observable.just(result);
    }
}
