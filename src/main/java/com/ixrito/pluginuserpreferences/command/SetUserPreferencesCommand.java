package com.ixrito.pluginuserpreferences.command;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.pluginuserpreferences.UserPreferencesPlugin;
import com.ixrito.pluginuserpreferences.UserPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Command to store a pice of information into the main shared preferences space (ie: global user preferences, ...).
 * <p>
 * >> Usage:<br/>
 * <br/>
 * .callAction("SetUserPreferencesCommand", {<br/>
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
 * --------------------------------------------------------------<br/>
 * Notes: The principal shared preferences space is used when the parameter 'store' is not set.<br/>
 */
public class SetUserPreferencesCommand extends BaseCommand {
    /**
     * Log tag for the missing-parameter error.
     */
    private static final String TAG = "SetUserPrefCommand";

    private Bundle mPreferenceEntries;

    /**
     * Rebuilds the parameters when they come from a web view controller, e.g.<br/>
     * '{"store":"secured_test", "key":"pp1right1", "value":"pp1right1Value"}'
     */
    private void adaptParametersFromWebViewControllerIfNeeded() {
        // Build the right bundle if...
        // ...- The given entries from Webview parameter contains an array of key/value pair
        if (!parameters.containsKey(UserPreferencesPlugin.USER_PREFERENCE_ENTRIES) && parameters.size() > 0) {
            // Flat parameters are wrapped: everything except store becomes the entries bundle,
            // e.g. {store:s, lang:fr} becomes {store:s, entries:{lang:fr}}.
            final Bundle newParameters = new Bundle();
            if (parameters.containsKey(UserPreferencesUtils.USER_PREFERENCE_STORE_KEY)) {
                newParameters.putString(UserPreferencesUtils.USER_PREFERENCE_STORE_KEY, parameters.getString(UserPreferencesUtils.USER_PREFERENCE_STORE_KEY));
                // Store is removed so it is not saved as a preference entry.
                parameters.remove(UserPreferencesUtils.USER_PREFERENCE_STORE_KEY);
            }
            newParameters.putBundle(UserPreferencesPlugin.USER_PREFERENCE_ENTRIES, parameters);
            parameters = newParameters;
        }

        // ...- The given entries from Webview parameter contains a unique key/value pair
        final Bundle entries = parameters.getBundle(UserPreferencesPlugin.USER_PREFERENCE_ENTRIES);
        // The {key:k, value:v} form is rewritten to {k:v}, so the literal "key" and "value"
        // entries are not stored themselves.
        if (entries != null && entries.containsKey(UserPreferencesPlugin.USER_PREFERENCE_KEY) && entries.containsKey("value")) {
            entries.putString(entries.getString(UserPreferencesPlugin.USER_PREFERENCE_KEY), entries.getString("value"));
            entries.remove(UserPreferencesPlugin.USER_PREFERENCE_KEY);
            entries.remove("value");
            parameters.putBundle(UserPreferencesPlugin.USER_PREFERENCE_ENTRIES, entries);
        }
    }

    private String resultToString(final Map<String, String> result) {
        final StringBuilder builder = new StringBuilder();

        for (Map.Entry<String, String> entry : result.entrySet()) {
            // Separator only between pairs. Example: {a=1, b=2} gives "[ a=1, b=2 ]", in HashMap
            // order.
            builder.append(builder.length() > 0 ? ", " : "")
                    .append(entry.getKey()).append("=").append(entry.getValue());
        }

        return builder.insert(0, "[ ").append(" ]").toString();
    }

    @Override
    public boolean checkParameters() {

        // Build the right parameters if the paramters was setted from a Web view controller
        this.adaptParametersFromWebViewControllerIfNeeded();

        // Parameters must be adapted before this read, because the flat form has no entries bundle
        // until it is rewritten.
        mPreferenceEntries = parameters.getBundle(UserPreferencesPlugin.USER_PREFERENCE_ENTRIES);
        // An empty entries bundle is rejected, so run never applies an empty edit.
        return mPreferenceEntries != null && mPreferenceEntries.size() > 0;
    }

    @Override
    protected ActionResult run() throws CommandException {
        return run(UserPreferencesUtils.getSharedPreferencesByStore(parameters));
    }

    /**
     * Execute the command on the given shared preferences store.
     *
     * @param sharedPreferences The shared preferences store.
     * @return The command action result.
     */
    protected ActionResult run(final SharedPreferences sharedPreferences) throws CommandException {
        // Verify parameters. "entries" parameter must be set
        if (!parameters.containsKey(UserPreferencesPlugin.USER_PREFERENCE_ENTRIES)) {
            CdnLog.e(TAG, "Missing parameter");
            throw new CommandException(String.format("%s parameter must be set", UserPreferencesPlugin.USER_PREFERENCE_ENTRIES));
        }

        final SharedPreferences.Editor editor = sharedPreferences.edit();
        final Map<String, String> result = new HashMap<>();

        for (final String key : mPreferenceEntries.keySet()) {
            // Values are read with getString, so a non-string entry gives null and is stored as
            // null.
            final String value = mPreferenceEntries.getString(key);
            editor.putString(key, value);
            result.put(key, value);
        }
        // A single apply commits all entries in one batch.
        editor.apply();

        final ActionResult actionResult = new ActionResult(ActionResult.ActionResultState.SUCCEED);
        actionResult.getData().putString("value", resultToString(result));
        // The map is also returned as a Serializable copy, alongside the string form.
        actionResult.getData().putSerializable("value_serialz", new HashMap<>(result));
        return actionResult;
    }
}
