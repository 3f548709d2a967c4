/*
 * Reads profile data through plugin commands and derives simple user facts from it: whether
 * several profiles are in use, the customer type and a civility label. getUserType returns an
 * Observable for the caller to subscribe to. isMultiProfileActive and the initial-profile check
 * block on the first command result, so their calling thread waits.
 */
package com.ixrito.templateoriginalcdn.helpers;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.templateoriginalcdn.OriginalCDNTemplate;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func3;

public final class MiscHelper {

    /**
     * A company name gives CLIENT_PRO, a first and last name give CLIENT_PARTICULIER, and anything
     * else gives CLIENT_INCONNU.
     */
    public enum UserType {
        CLIENT_PRO,
        CLIENT_PARTICULIER,
        CLIENT_INCONNU
    }

    private MiscHelper() {
    }

    /**
     * Blocks on the first result. Only a SUCCEED state whose value parses as "true", in any case,
     * returns true; parseBoolean also gives false for a missing value.
     */
    private static boolean checkIfCurrentProfileIsInitial() {
        CommandRequest commandRequest = new CommandRequest(OriginalCDNTemplate.getConsumedCommand("CurrentProfileGetUserPreferencesCommand"));

        final String key = "isInitialProfile";
        commandRequest.getParameters().putString("key", key);

        Observable<Boolean> aas =
                BasePlugin.getPluginContext().runCommand(commandRequest)
                        .map(new Func1<ActionResult, Boolean>() {
                            @Override
                            public Boolean call(final ActionResult actionResult) {
                                final ActionResult.ActionResultState state = actionResult.getState();
                                switch (state) {
                                    case SUCCEED:
                                        return Boolean.parseBoolean(actionResult.getData().getString(key));
                                }
                                return Boolean.FALSE;
                            }
                        });
        return aas.toBlocking().first();
    }

    /**
     * Maps code "1", "2" or "3" to its abbreviation. Empty, null or any other code gives an empty
     * string.
     */
    public static String getCivility(String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }

        switch (code) {
            case "2":
                return "Mme";
            case "3":
                return "Mlle";
            case "1":
                return "M.";
            default:
                return "";
        }
    }

    private static Observable<ActionResult> getCurrentProfileUserPreference(String userPreference) {
        CommandRequest commandRequest = new CommandRequest(OriginalCDNTemplate.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        commandRequest.getParameters().putString("key", userPreference);
        return BasePlugin.getPluginContext().runCommand(commandRequest);
    }

    public static Observable<UserType> getUserType() {
        // zip emits only after each of the three lookups has emitted, pairing their first results
        // without blocking. States are not checked; each result's data is read directly.
        Observable<UserType> result = Observable.zip(getCurrentProfileUserPreference("raisonSociale"),
                getCurrentProfileUserPreference("prenom"),
                getCurrentProfileUserPreference("nom"), new Func3<ActionResult, ActionResult, ActionResult, UserType>() {
                    @Override
                    public UserType call(ActionResult raisonSociale, ActionResult prenom, ActionResult nom) {
                        String resultRaisonSociale = raisonSociale.getData().getString("raisonSociale");
                        String resultPrenom = prenom.getData().getString("prenom");
                        String resultNom = nom.getData().getString("nom");

                        // The company name takes priority. With raisonSociale set the user is
                        // CLIENT_PRO even when both names are filled in, and with only prenom set
                        // the result is CLIENT_INCONNU.
                        boolean isEmptyRaisonSociale = TextUtils.isEmpty(resultRaisonSociale);
                        if (!isEmptyRaisonSociale) {
                            return UserType.CLIENT_PRO;
                        } else if (!TextUtils.isEmpty(resultPrenom) && !TextUtils.isEmpty(resultNom)) {
                            return UserType.CLIENT_PARTICULIER;
                        } else {
                            return UserType.CLIENT_INCONNU;
                        }
                    }
                });
        return result;
    }

    /**
     * A null or empty civility counts as male, as does code "1".
     */
    public static boolean isCiviliteMale(String civility) {
        return TextUtils.isEmpty(civility) || civility.equals("1");
    }


    public static boolean isMultiProfileActive() {
        CommandRequest commandRequest = new CommandRequest(OriginalCDNTemplate.getConsumedCommand("PreferencesGet"));

        final String key = "profiles";
        commandRequest.getParameters().putString("key", key);

        Observable<Boolean> aas =
                BasePlugin.getPluginContext().runCommand(commandRequest)
                        .map(new Func1<ActionResult, Boolean>() {
                            @Override
                            public Boolean call(final ActionResult actionResult) {
                                // The value is a colon-separated list of ids, and empty segments
                                // are skipped, so "4:" yields one id and "4:7" yields two. Each
                                // segment goes through Integer.parseInt.
                                String profiles = actionResult.getData().getString("profiles");
                                ArrayList<Integer> listProfiles = new ArrayList<>();

                                if (!TextUtils.isEmpty(profiles)) {
                                    String[] arrayProfiles = profiles.split(":");

                                    for (String currentProfile : arrayProfiles) {
                                        if (!currentProfile.isEmpty()) {
                                            listProfiles.add(Integer.parseInt(currentProfile));
                                        }
                                    }
                                }

                                // Any count other than one, zero included, means multi-profile.
                                // With exactly one, the || runs the blocking initial-profile
                                // lookup, and the result is true unless that profile is the
                                // initial one.
                                return (listProfiles.size() != 1) || !checkIfCurrentProfileIsInitial();
                            }
                        });
        return aas.toBlocking().first();
    }


}
