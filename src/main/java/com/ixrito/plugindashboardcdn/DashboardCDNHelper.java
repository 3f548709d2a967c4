/*
 * Static helpers for dashboard user data. getCivility turns a civility code into a display
 * abbreviation. getUserType classifies the current user from three profile preferences
 * (raisonSociale, prenom, nom). Each preference is fetched as a separate command through the
 * plugin context, and the three results are combined with Observable.zip.
 */
package com.ixrito.plugindashboardcdn;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;

import rx.Observable;
import rx.functions.Func3;

public final class DashboardCDNHelper {

    private DashboardCDNHelper() {
        //Nothing to do
    }

    /**
     * Get a human readable civility from the id given by CDN
     *
     * @param id Civility identifier.
     * @return The human readable civility.
     */
    public static String getCivility(String id) {
        // A null or empty id returns an empty string before the switch runs, so switch never sees
        // a null string.
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        // For example, "2" gives "Mme". Any code other than 1, 2 or 3 falls through to the empty
        // string below.
        switch (id) {
            case "1":
                return "M.";
            case "2":
                return "Mme";
            case "3":
                return "Mlle";
        }

        return "";
    }


    public enum UserType {
        CLIENT_PRO,
        CLIENT_PARTICULIER,
        CLIENT_INCONNU
    }


    /**
     * Builds a request for the consumed command that DashboardCdnPlugin resolves from its
     * descriptor under "CurrentProfilePreferencesGetCommand". The request puts the preference name
     * in its "key" parameter. It returns the observable of that command's result.
     */
    private static Observable<ActionResult> getCurrentProfileUserPreference (String key) {
        ConsumedCommandName currentProfileUserInfoCommand = DashboardCdnPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand");
        CommandRequest commandUserRequest = new CommandRequest(currentProfileUserInfoCommand);
        commandUserRequest.getParameters().putString("key", key);
        return BasePlugin.getPluginContext().runCommand(commandUserRequest);
    }

    /**
     * Retrieve the current user type
     *
     * @return the user type CLIENT_INCONNU, CLIENT_PARTICULIER or CLIENT_PRO
     */
    public static Observable<UserType> getUserType() {
        Observable<ActionResult> raisonSocialeObservable = getCurrentProfileUserPreference("raisonSociale");
        Observable<ActionResult> prenomObservable = getCurrentProfileUserPreference("prenom");
        Observable<ActionResult> nomObservable = getCurrentProfileUserPreference("nom");

        // zip emits only after each of the three requests has produced a result, and it passes
        // them to call in argument order. An error from any of the requests ends the stream with
        // that error.
        return Observable.zip(raisonSocialeObservable, prenomObservable, nomObservable, new Func3<ActionResult, ActionResult, ActionResult, UserType>() {
            @Override
            public UserType call(ActionResult raisonSocialeActionResult, ActionResult prenomActionResult, ActionResult nomActionResult) {
                // Each value is read from its result's data under the same key that was requested.
                String raisonSociale = raisonSocialeActionResult.getData().getString("raisonSociale");
                String prenom = prenomActionResult.getData().getString("prenom");
                String nom = nomActionResult.getData().getString("nom");

                // A non-empty raisonSociale decides CLIENT_PRO whatever the names are. Without it,
                // both prenom and nom must be non-empty for CLIENT_PARTICULIER. For example, a
                // prenom with an empty nom gives CLIENT_INCONNU.
                if (!TextUtils.isEmpty(raisonSociale)) {
                    return UserType.CLIENT_PRO;
                } else {
                    if (!TextUtils.isEmpty(prenom) && !TextUtils.isEmpty(nom)) {
                        return UserType.CLIENT_PARTICULIER;
                    } else {
                        return UserType.CLIENT_INCONNU;
                    }
                }
            }
        });
    }
}
