/*
 * Two static helpers around webservice results. wsContractAsObservable builds a request for the
 * exposed contracts command and returns the observable from runCommand, leaving subscription to
 * the caller. processResult maps a raw GET result to a profile result: null becomes FAILED, FAILED
 * passes through, and otherwise the JSON text under "result" is parsed, its "donnees" object
 * becomes a profile bundle, that bundle is saved as user preferences, and a new SUCCEED result
 * carries it under "profile".
 */
package com.ixrito.pluginwebservicescdn.helpers;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ExposedCommandName;
import com.ixrito.pluginwebservicescdn.WebservicesCdnPlugin;

import rx.Observable;

/**
 * Helper for WS Call.
 *
 */
public final class WsCallHelper {
    /**
     * Private constructor; the class only holds static helpers.
     */
    private WsCallHelper() { }

    public static Observable<ActionResult> wsContractAsObservable() {
        ExposedCommandName exposedCommandName = WebservicesCdnPlugin.getExposedCommand("WsCDNContractsCommand");
        CommandRequest commandRequest = new CommandRequest(exposedCommandName);
        return BasePlugin.getPluginContext().runCommand(commandRequest);
    }


    public static ActionResult processResult(ActionResult actionResult) {
        if (actionResult == null) {
            return new ActionResult(ActionResult.ActionResultState.FAILED);
        } else if (actionResult.getState() == ActionResult.ActionResultState.FAILED) {
            // A failed result is returned unchanged, keeping whatever data it already carries.
            return actionResult;
        }
        // Precondition: the data holds a "result" string whose JSON root is an object; otherwise
        // the parsing calls below throw instead of returning FAILED.
        String jsonResult = actionResult.getData().getString("result");
        Gson gson = new Gson();

        JsonElement root = gson.fromJson(jsonResult, JsonElement.class);
        // Retrieve profile fields
        JsonObject donnees = root.getAsJsonObject().getAsJsonObject("donnees");

        // getAsJsonObject returns null when "donnees" is absent, which is reported as FAILED.
        if (donnees != null) {
            Bundle bundle = WsCdnWebservicesHelper.getProfileInformation(donnees);
            // Preferences are written as a side effect before the result is built, so they are
            // stored even if the caller ignores the returned result.
            WsCdnWebservicesHelper.setUserPreferences(bundle);
            ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);
            // The returned result is a fresh ActionResult, so nothing from the input result's data
            // is carried over except this bundle.
            result.getData().putBundle("profile", bundle);
            return result;
        } else {
            return new ActionResult(ActionResult.ActionResultState.FAILED);
        }
    }
}
