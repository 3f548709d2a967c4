/*
 * Converts the server's "donnees" JSON object into a flat Bundle of strings and stores that bundle
 * through a consumed preferences command. getField reads one member and turns a missing key or a
 * JSON null into an empty string; getProfileInformation applies it key by key, adds fixed flags
 * and a timestamp, and logs a few values; setUserPreferences sends the finished bundle. The key
 * constants mostly serve as both the JSON member name and the bundle key, with the club entry as
 * the exception.
 */
package com.ixrito.pluginwebservicescdn.helpers;

import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.pluginwebservicescdn.WebservicesCdnPlugin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Webservice CDN Helper.
 *
 */
public final class WsCdnWebservicesHelper {
    /**
     * Log tag shared with the profile command's logs, so these lines appear under its name.
     */
    private static final String TAG = "WsCDNProfileCommand";
    /**
     * The four ADVISOR_* values equal the PROFILE_ADVISOR_* values below; here they are used only
     * by the debug logging.
     */
    private static final String ADVISOR_FIRSTNAME = "conseillerPrenom";
    private static final String ADVISOR_LASTNAME = "conseillerNom";
    private static final String ADVISOR_EMAIL = "conseillerEmail";
    private static final String ADVISOR_PHONE = "conseillerTelephone";
    private static final String CLIENT_CEM = "clientCem";
    /**
     * JSON member for the club segment; it is stored under PROFILE_CLUB_NORD_PLUS, a different
     * key.
     */
    private static final String SEGMENT_CLUB_NORPLUS = "clubNorplus";
    private static final String PROFILE_FIRSTNAME = "prenom";
    private static final String PROFILE_LASTNAME = "nom";
    private static final String PROFILE_CORPORATENAME = "raisonSociale";
    private static final String PROFILE_BANK = "banque";
    private static final String PROFILE_AGENCY = "agence";
    private static final String PROFILE_ADVISOR_FIRST_NAME = "conseillerPrenom";
    private static final String PROFILE_ADVISOR_LAST_NAME = "conseillerNom";
    private static final String PROFILE_ADVISOR_EMAIL = "conseillerEmail";
    private static final String PROFILE_ADVISOR_TEL = "conseillerTelephone";
    private static final String PROFILE_RSANUMBER = "numRsa";
    private static final String PROFILE_CLUB_NORD_PLUS = "clubNordPlus";
    private static final String PROFILE_CIVILITY = "civilite";
    private static final String PROFILE_OPERATION = "marche";

    /**
     * Prevents instantiation.
     */
    private WsCdnWebservicesHelper() { }

    /**
     * Get field from Json Object.
     *
     * @param jsonObject JSON Object
     * @param name       Field to retrieve
     * @return Field
     */
    public static String getField(JsonObject jsonObject, String name) {
        // JsonObject.get returns Java null when the member is absent.
        JsonElement value = jsonObject.get(name);

        // A JSON null arrives as a JsonNull instance, not as Java null, so both cases are checked.
        if (value != null && !(value instanceof JsonNull)) {
            // Primitive values are converted to text, for example the number 42 gives "42" and
            // true gives "true".
            return value.getAsString();
        }

        // Missing and null members both give "", so every bundle entry is non-null even for sparse
        // server data.
        return "";
    }

    /**
     * Get profile information.
     *
     * @param donnees JSON Object from server
     * @return Profile
     */
    @SuppressWarnings("PMD.ExcessiveMethodLength")
    public static Bundle getProfileInformation(JsonObject donnees) {
        // Timestamp pattern of twelve digits, year down to minute with no seconds, in the device's
        // default time zone; Locale.US keeps the digits ASCII regardless of device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        Bundle bundle = new Bundle();
        // Both flags are constants here because this bundle is only built from server data that
        // was actually received.
        bundle.putString("neverConnected", "false");
        bundle.putString("hasInformations", "true");
        bundle.putString(PROFILE_CIVILITY, getField(donnees, PROFILE_CIVILITY));
        bundle.putString(PROFILE_FIRSTNAME, getField(donnees, PROFILE_FIRSTNAME));
        bundle.putString(PROFILE_LASTNAME, getField(donnees, PROFILE_LASTNAME));
        bundle.putString(PROFILE_CORPORATENAME, getField(donnees, PROFILE_CORPORATENAME));
        bundle.putString(PROFILE_OPERATION, getField(donnees, PROFILE_OPERATION));
        bundle.putString(PROFILE_BANK, getField(donnees, PROFILE_BANK));
        bundle.putString(PROFILE_AGENCY, getField(donnees, PROFILE_AGENCY));
        // Read from "clubNorplus" in the JSON but written as "clubNordPlus" in the bundle.
        bundle.putString(PROFILE_CLUB_NORD_PLUS, getField(donnees, SEGMENT_CLUB_NORPLUS));
        bundle.putString(PROFILE_RSANUMBER, getField(donnees, PROFILE_RSANUMBER));
        bundle.putString(PROFILE_ADVISOR_FIRST_NAME, getField(donnees, PROFILE_ADVISOR_FIRST_NAME));
        bundle.putString(PROFILE_ADVISOR_LAST_NAME, getField(donnees, PROFILE_ADVISOR_LAST_NAME));
        bundle.putString(PROFILE_ADVISOR_TEL, getField(donnees, PROFILE_ADVISOR_TEL));
        bundle.putString(PROFILE_ADVISOR_EMAIL, getField(donnees, PROFILE_ADVISOR_EMAIL));
        // Records when the bundle was built, not any time sent by the server.
        bundle.putString("lastUpdate", sdf.format(new Date()));
        // Always "0" on this path, which is only reached once a "donnees" object was found.
        bundle.putString("errorCode", "0");
        bundle.putString("previousConnectionTime", getField(donnees, "previousConnectionTime"));
        bundle.putString("derniereConnexion", getField(donnees, "derniereConnexion"));
        bundle.putString(CLIENT_CEM, getField(donnees, CLIENT_CEM));

        // Each log line calls getField again, so missing fields log as empty strings.
        CdnLog.d(TAG, "** Profile bank value: " + getField(donnees, PROFILE_BANK));
        CdnLog.d(TAG, "** Profile agency value: " + getField(donnees, PROFILE_AGENCY));
        CdnLog.d(TAG, "** Profile social reason: " + getField(donnees, PROFILE_CORPORATENAME) + "<");
        CdnLog.d(TAG, "** Advisor first name: " + getField(donnees, ADVISOR_FIRSTNAME) + "<");
        CdnLog.d(TAG, "** Advisor name: " + getField(donnees, ADVISOR_LASTNAME) + "<");

        return bundle;
    }

    /**
     * Set User Preferences from given bundle.
     *
     * @param bundle the profile values to store
     */
    public static void setUserPreferences(final Bundle bundle) {
        // Sends the bundle under "entries" to the consumed preferences command; the call is
        // subscribed with a DefaultObserver and its result is not returned.
        PluginContext pluginContext = BasePlugin.getPluginContext();
        ConsumedCommandName actionIntent = WebservicesCdnPlugin.getConsumedCommand("CurrentProfileSetUserPreferencesCommand");
        CommandRequest request = new CommandRequest(actionIntent);
        request.getParameters().putBundle("entries", bundle);
        pluginContext.runCommand(request).subscribe(new DefaultObserver<ActionResult>());
    }

}
