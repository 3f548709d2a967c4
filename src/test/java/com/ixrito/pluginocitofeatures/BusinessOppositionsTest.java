/*
 * Switches every settings block that has an environment to ENT, starts the app against a
 * BankServer, and waits until the rates file has loaded the business card lines before stopping
 * the server. It then walks the menus by row label to the useful numbers fragment and the
 * oppositions controller, and checks the first card line's label. Finally it opens the second
 * line's call dialog, confirms it and expects an ACTION_CALL intent. The settings are edited
 * before the app starts, and the call permission is granted before the dialog is confirmed.
 */
package com.ixrito.pluginocitofeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreengine.ContextHolder;
import com.ixrito.stubs.bankserver.BankServer;
import com.ixrito.templateoriginalcdn.LauncherTest;
import com.ixrito.templateoriginalcdn.OriginalCDNMainController;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.numeros_utiles.NumerosUtilesEnt;
import com.teldatec.cdn.activity.numeros_utiles.OppositionEntController;
import com.teldatec.cdn.activity.singleton.TauxSingleton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Iterator;

import testsupport.AppTestCase;

/**
 * The useful numbers of the business market's app (every settings block's "environment" ENT, as the app for
 * companies is set): their oppositions screen, with its two card lines.
 */
public class BusinessOppositionsTest extends AppTestCase {

    @Test
    public void theBusinessOppositionsShowTheCardLinesOfTheRatesFileAndCallTheOneChosen() throws Exception {
        // getSettings is called by reflection; only config objects that already have an
        // environment key are switched to ENT, and other blocks are left unchanged.
        JSONObject settings = ReflectionHelpers.callInstanceMethod(ContextHolder.getInstance(), "getSettings");
        for (Iterator<String> blocks = settings.keys(); blocks.hasNext(); ) {
            JSONObject config = settings.getJSONObject(blocks.next()).optJSONObject("config");
            if (config != null && config.has("environment")) config.put("environment", "ENT");
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("COOKIES_PREF", 0).edit()
                .putString("valeur_eu_consent", "accepted").apply();
        // The server only has to run until the rates are loaded; finally stops it even if the
        // start or the wait fails, and the rest of the test uses the data already loaded.
        BankServer bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        OriginalCDNMainController main;
        try {
            main = LauncherTest.startApp(true);
            // the rates file, which holds the useful numbers, is loaded at the start
            eventually(() -> "Carte Affaires".equals(TauxSingleton.getInstance().getOppoCBEnt().oppoCBTel2.oppoCBTelLibelle));
        } finally {
            bank.stop();
        }
        // Navigation goes through visible row labels: the Contacts row of the main page menu, then
        // the useful numbers row in the top controller's view, which puts the content fragment
        // into the shell.
        LauncherTest.clickRow(LauncherTest.pageMenu(main), "Contacts");
        LauncherTest.clickRow(LauncherTest.top().getView(), "Numéros utiles");
        Fragment numbers = TeldatecShellTest.content(TeldatecShellTest.shell());
        // The fragment's string form is the assertion message, so a failure shows which content
        // appeared instead.
        assertTrue(String.valueOf(numbers), numbers instanceof NumerosUtilesEnt);
        LauncherTest.clickRow(numbers.getView(), "Oppositions");

        BaseController oppositions = LauncherTest.top();
        assertTrue(String.valueOf(oppositions), oppositions instanceof OppositionEntController);
        // The first line's label is read from the opened view; the second line, "Carte Affaires",
        // is the one the wait above checked in the rates singleton.
        assertEquals("Carte Business", ((TextView) oppositions.getView().findViewById(R.id.text_cb_tel_1)).getText().toString());

        // a touch on the second line shows its number; the call, once confirmed, dials it
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        LauncherTest.clickRow(oppositions.getView(), "Carte Affaires");
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("+33 9 69 32 02 20", ((TextView) call.findViewById(R.id.textViewTel)).getText().toString());
        LauncherTest.clickRow(call.getWindow().getDecorView(), "Appeler");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The dialed URI carries the number exactly as the dialog shows it, spaces included.
        assertEquals("tel:+33 9 69 32 02 20", dial.getDataString());
    }
}
