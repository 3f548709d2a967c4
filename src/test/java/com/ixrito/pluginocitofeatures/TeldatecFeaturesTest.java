/*
 * Runs the older app's exposed commands by name through the plug-in context and sends engine
 * events to reach its handlers, then checks the effects on its singletons, preferences, files and
 * started intents. The helpers share the request plumbing: run passes a parameter bundle,
 * preferences and preference write and read the current profile's preferences through consumed
 * commands, and adviser builds the bundle the adviser command takes. Tests that need network data
 * start a BankServer and stop it in finally. Several then repeat a call after the stop to reach
 * the failure path.
 */
package com.ixrito.pluginocitofeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.stubs.bankserver.BankServer;
import com.ixrito.templateoriginalcdn.OriginalCDNMainController;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.bean.BottinPOI;
import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;
import com.teldatec.cdn.activity.singleton.WebServiceSingleton;
import com.teldatec.cdn.activity.webservice.CartoBottinWebService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import rx.Observable;

import testsupport.AppTestCase;

/**
 * The older app's commands and event handlers, run by name through the engine.
 */
public class TeldatecFeaturesTest extends AppTestCase {

    static ActionResult run(String command, Bundle parameters) {
        CommandRequest request = new CommandRequest(TeldatecFeaturesPlugin.getExposedCommand(command));
        // putAll copies every given parameter into the request, and await returns the command's
        // result, so the caller sees the result state and data.
        request.getParameters().putAll(parameters);
        return await(BasePlugin.getPluginContext().runCommand(request));
    }

    /** Writes the current profile's preferences, as the profile web services do. */
    static void preferences(String... keyValues) {
        Bundle entries = new Bundle();
        // Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException when the
        // last key is read.
        for (int i = 0; i < keyValues.length; i += 2) entries.putString(keyValues[i], keyValues[i + 1]);
        // Uses the consumed preference set command with the pairs under "entries", and awaits its
        // result so the values are written before the next step.
        CommandRequest request = new CommandRequest(TeldatecFeaturesPlugin.getConsumedCommand("CurrentProfilePreferencesSetCommand"));
        request.getParameters().putBundle("entries", entries);
        await(BasePlugin.getPluginContext().runCommand(request));
    }

    /**
     * Adviser fields go into the entries bundle, with fromCep set to true beside it; this is the
     * shape the adviser test passes to TeldatecSetConseillerInfoCommand.
     */
    static Bundle adviser() {
        Bundle entries = new Bundle();
        entries.putString("conseillerPrenom", "claire");
        entries.putString("conseillerNom", "Martin");
        entries.putString("conseillerTelephone", "0320000000");
        entries.putString("banque", "30076");
        entries.putString("agence", "02021");
        Bundle parameters = new Bundle();
        parameters.putBundle("entries", entries);
        parameters.putBoolean("fromCep", true);
        return parameters;
    }

    @Test
    public void setConseillerInfoKeepsTheAdviserAndLoadsItsAgency() throws Exception {
        BankServer server = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        try {
            // The bank and agency codes are stored in the profile before the command runs, and
            // they are the same codes the adviser bundle carries.
            preferences("banque", "30076", "agence", "02021");
            assertEquals(ActionResult.ActionResultState.SUCCEED, run("TeldatecSetConseillerInfoCommand", adviser()).getState());

            assertFalse(ProfilSingletonV2.getInstance().isConseillerEmpty());
            // The adviser is already set when the command returns, but the agency name arrives
            // later from the server, so it is polled while the server is still running.
            eventually(() -> "Lille Grand Place".equals(ProfilSingletonV2.getInstance().getAgenceName()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void wsGetDabListGivesTheNearestCashMachinesAndReportsAFailingDirectory() throws Exception {
        Bundle near = new Bundle();
        // A position whose nearest machine in the server's data is the Lille Grand Place one, as
        // the order check below shows.
        near.putDouble("latitude", 50.6367);
        near.putDouble("longitude", 3.0633);
        BankServer server = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        ActionResult found;
        try {
            found = run("WsGetDabListCommand", near);
        } finally {
            server.stop();
        }
        // The status is a watch action path, and success and directory failure use different
        // paths.
        assertEquals("/cdn-wear-get-distributeurs", found.getData().getString("status"));
        String pois = found.getData().getString("json_poi_datas");
        // The indexOf comparison checks that the nearer machine is listed first; the JSON string
        // is the failure message.
        assertTrue(pois, pois.indexOf("Distributeur Lille Grand Place") < pois.indexOf("Distributeur Roubaix Centre"));
        // A point named exactly "Lille Grand Place" must be absent from the returned list.
        assertFalse(pois, pois.contains("\"name\":\"Lille Grand Place\""));

        // The server has been stopped by now, so the same request reports the directory error
        // status.
        assertEquals("/cdn-wear-erreur-bottincarto", run("WsGetDabListCommand", near).getData().getString("status"));
    }

    @Test
    public void aWatchCallOpensTheDialerOnTheAdvisersNumber() {
        // The stored number is national and has spaces; the dialed URI shows it with the leading 0
        // replaced by +33.
        preferences("conseillerTelephone", "03 20 00 00 00");
        Event watch = EventType.ON_WATCH.getEvent();
        // Clearing the event's info first leaves the action path as its only info.
        watch.clearInfo();
        BasePlugin.getPluginContext().sendEvent(watch.withInfo("action_path", "/cdn-wear-appel-conseiller"));
        // Idling the main looper runs any work the handler posted before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent dial = shadowOf(BasePlugin.getPluginContext().getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+33 3 20 00 00 00", dial.getData().toString());
    }

    @Test
    public void migrationMovesTheOlderAppsFilesIntoTheMainProfileOnce() throws Exception {
        File files = BasePlugin.getPluginContext().getApplication().getFilesDir();
        // The "0" folder, where the memo is expected after migration, is created first.
        new File(files, "0").mkdirs();
        Files.write(new File(files, ImportExportData.FILE_MEMO).toPath(), "memo".getBytes(StandardCharsets.UTF_8));

        // The migration finishes after the event has been sent, so both the moved file and the
        // done flag are polled.
        BasePlugin.getPluginContext().sendEvent(EventType.ON_MIGRATE_USER_PROFILE_DATA.getEvent());
        File moved = new File(files, "0/" + ImportExportData.FILE_MEMO);
        eventually(moved::exists);
        eventually(() -> "true".equals(preference(ImportExportData.POF_UPDATE_DONE)));

        // A new memo at the old place is followed by a direct import call; the moved memo still
        // reads "memo", which shows that a later import leaves the migrated file unchanged.
        Files.write(new File(files, ImportExportData.FILE_MEMO).toPath(), "memo 2".getBytes(StandardCharsets.UTF_8));
        ImportExportData.importDataFromTeldatecApplication();
        assertEquals("memo", new String(Files.readAllBytes(moved.toPath()), StandardCharsets.UTF_8));
    }

    static String preference(String key) {
        CommandRequest request = new CommandRequest(TeldatecFeaturesPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        request.getParameters().putString("key", key);
        // The result data holds the value under the same key, so a missing key gives null from
        // getString.
        return await(BasePlugin.getPluginContext().runCommand(request)).getData().getString(key);
    }

    @Test
    public void aConfirmedProfileReloadsTheRatesAndAFailingServerIsReported() throws Exception {
        final List<String> calls = new ArrayList<>();
        // Only the rates callbacks are recorded, as "loaded i" or "failed i", so the test can wait
        // for a given index.
        WebServiceSingleton.getInstance().setListener(new WebServiceSingleton.Listener() {
            @Override public void agenceFailed() { }
            @Override public void agenceLoaded() { }
            @Override public void cepFailed() { }
            @Override public void conseillerFailed() { }
            @Override public void conseillerLoaded() { }
            @Override public void norplusConfigsLoaded() { }
            @Override public void tauxFailed(int i) { calls.add("failed " + i); }
            @Override public void tauxLoaded(int i) { calls.add("loaded " + i); }
        });
        BankServer server = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        try {
            BasePlugin.getPluginContext().sendEvent(EventType.ON_PROFILE_CONFIRMED.getEvent());
            // The profile event triggers a rates load; the wait lasts until index 4 reports
            // loaded, and the server is stopped only after that.
            eventually(() -> calls.contains("loaded 4"));
        } finally {
            server.stop();
        }
        // The same event with the server stopped makes the same index report a failure, recorded
        // as "failed 4".
        BasePlugin.getPluginContext().sendEvent(EventType.ON_PROFILE_CONFIRMED.getEvent());
        eventually(() -> calls.contains("failed 4"));
    }

    @Test
    public void theCitySearchOffersTheMatchingCitiesAndNoneForAnUnknownName() throws Exception {
        BankServer server = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        try {
            // The directory service is used directly, without the engine, and its search returns
            // while the server is still running.
            CartoBottinWebService directory = new CartoBottinWebService();
            directory.setCity("Lil");
            List<BottinPOI> cities = directory.getCityForBottinSearch();
            // A prefix matches more than one city: "Lil" gives two, with Lille first.
            assertEquals(2, cities.size());
            assertEquals("Lille", cities.get(0).getName());

            directory.setCity("Xyz");
            // An unknown name gives null, not an empty list.
            assertNull(directory.getCityForBottinSearch());
        } finally {
            server.stop();
        }
    }

    @Test
    public void openPdfWritesTheDocumentInsideTheDocumentsFolderOnly() throws Exception {
        Application app = BasePlugin.getPluginContext().getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the app's one activity, which the permissions helper asks; its start ends in ON_START, which
        // installs the plug-in's own rates listener, and is waited for so that it lands in this test
        Observable<Event> started = nextEvent(EventType.ON_START);
        Robolectric.buildActivity(OriginalCDNMainController.class).setup();
        await(started);
        String pdf = "%PDF-1.4 relevé";
        Bundle parameters = new Bundle();
        parameters.putString("name", "releve.pdf");
        // The content is passed Base64-encoded and must come back as the same text in the
        // documents folder.
        parameters.putString("content", Base64.getEncoder().encodeToString(pdf.getBytes(StandardCharsets.UTF_8)));
        run("TeldatecOpenPdfCommand", parameters);
        shadowOf(Looper.getMainLooper()).idle();

        File documents = app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        assertEquals(pdf, new String(Files.readAllBytes(new File(documents, "releve.pdf").toPath()), StandardCharsets.UTF_8));

        // A name with a parent step would resolve beside the documents folder, and the check below
        // expects no file there.
        parameters.putString("name", "../hors.pdf");
        run("TeldatecOpenPdfCommand", parameters);
        shadowOf(Looper.getMainLooper()).idle();
        // documents.getParentFile() is where "../hors.pdf" would land, so the file's absence shows
        // the name was not followed outside the folder.
        assertFalse(new File(documents.getParentFile(), "hors.pdf").exists());
    }
}
