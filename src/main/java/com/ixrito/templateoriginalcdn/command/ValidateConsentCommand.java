/*
 * Saves a consent value and its expiration in the "COOKIES_PREF" shared preferences, then
 * navigates with BACK_TO_SCREEN_AND_POP. Both "consentValue" and "expires" are required. The
 * expiration is stored twice: once raw, as received, and once with every "T" and "Z" replaced by a
 * space.
 */
package com.ixrito.templateoriginalcdn.command;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import rx.Observable;

public class ValidateConsentCommand extends BaseCommand {

    private String consentValue, dateExpiration;

    @Override
    public boolean checkParameters() {
        consentValue = parameters.getString("consentValue");
        dateExpiration = parameters.getString("expires");
        return consentValue != null && dateExpiration != null;
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        // MODE_PRIVATE keeps this preference file readable only by the app.
        SharedPreferences sharedPref = BasePlugin.getPluginContext().getApplication().getSharedPreferences("COOKIES_PREF", Context.MODE_PRIVATE);

        String consentValueStored = sharedPref.getString("valeur_eu_consent", null);
        String dateExpirationStored = sharedPref.getString("date_expiration_eu_consent", null);

        Date date = Calendar.getInstance().getTime();

        Timestamp now = null;
        // The previously stored expiration is read before the new values are written.
        // Timestamp.valueOf accepts only the "yyyy-[m]m-[d]d hh:mm:ss[.f...]" form; any other form
        // throws IllegalArgumentException and leaves the value null.
        if(dateExpirationStored != null) {
            try {
                now = Timestamp.valueOf(dateExpirationStored);
            } catch (IllegalArgumentException e) {
                now = null;
            }
        }

        // The raw key keeps the expiration exactly as it arrived, before the cleanup below changes
        // it.
        sharedPref.edit().putString("date_expiration_eu_consent_raw", dateExpiration).apply();

        // nettoyage
        dateExpiration = dateExpiration.replace("T", " ");
        // A value that ends in "Z" therefore ends in a trailing space after this replacement.
        dateExpiration = dateExpiration.replace("Z", " ");

        // Each edit().apply() pair is a separate write that is committed to disk asynchronously.
        sharedPref.edit().putString("valeur_eu_consent", consentValue).apply();
        sharedPref.edit().putString("date_expiration_eu_consent", dateExpiration).apply();

        // The command's result is the navigation Observable itself, so completion follows the
        // navigation.
        return BasePlugin.getPluginContext().navigateTo(NavigationRequest.BACK_TO_SCREEN_AND_POP);
    }
}
