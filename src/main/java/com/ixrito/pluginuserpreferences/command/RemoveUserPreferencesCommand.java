package com.ixrito.pluginuserpreferences.command;

import android.content.SharedPreferences;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.pluginuserpreferences.UserPreferencesPlugin;
import com.ixrito.pluginuserpreferences.UserPreferencesUtils;

import rx.Observable;

/**
 * Command to remove a pice of information into the main shared preferences space (ie: global user preferences, ...).
 * <p>
 * >> Usage:<br/>
 * <br/>
 * .callAction("RemoveUserPreferencesCommand", {<br/>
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
public class RemoveUserPreferencesCommand extends BaseCommand {

    private String mPreferenceKey;

    @Override
    public boolean checkParameters() {
        mPreferenceKey = parameters.getString(UserPreferencesPlugin.USER_PREFERENCE_KEY);
        // Key must be present, non-null and non-empty for the command to run.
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
       // Removing an absent key returns FAILED with a message rather than throwing.
       if(!sharedPreferences.contains(mPreferenceKey)){
           final ActionResult result = new ActionResult(ActionResult.ActionResultState.FAILED);
           result.getData().putString("message", String.format("%s user preference not present", mPreferenceKey));
           return Observable.just(result);
       }

       final SharedPreferences.Editor editor = sharedPreferences.edit();
       editor.remove(mPreferenceKey);
       // apply is asynchronous; SUCCEED is returned before the write is on disk.
       editor.apply();

       return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
    }
}
