/*
 * Tests the web-service plugin's commands against a local BankServer stub. A fresh stub starts
 * before each test and stops after it, and each test runs on a "Perso" profile switched to as id
 * 0. `signIn` opens a session on the stub for customer 12345678 and stores its id as the GDASESSID
 * web-view cookie for WS_BASE_URL. Results are checked through each command's returned data and
 * through profile 0's preferences file. Those file writes are polled with `eventually`, because
 * the test reads them only after the command's result comes back.
 */
package com.ixrito.pluginwebservicescdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.google.firebase.FirebaseApp;
import com.google.gson.JsonParser;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.cookies.CookieStore;
import com.ixrito.composer.coreapi.helpers.CookieHelper;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;
import com.ixrito.stubs.bankserver.BankServer;
import com.ixrito.templateoriginalcdn.LauncherTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.HttpCookie;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import testsupport.AppTestCase;

public class WebservicesCdnCommandsTest extends AppTestCase {

    private static final String WS_BASE_URL = "http://127.0.0.1:18080";
    private BankServer server;

    @Before
    public void startApp() throws Exception {
        // Each test gets a new server; `aServerErrorMakesTheBalanceFail` replaces it, and
        // `stopServer` stops whichever instance the field holds at that point.
        server = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        CookieStore.getInstance();
        // The profile id 0 is what `profileStore` reads through its "~0" suffix.
        addAndSwitchToProfile("Perso", 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void signIn() {
        // The session id returned by the stub becomes the cookie value, so only commands sent
        // after this call carry a session.
        CookieHelper.addWebviewCookie(new HttpCookie("GDASESSID", server.openSession("12345678")), WS_BASE_URL);
    }

    private static ActionResult run(String command) {
        return await(BasePlugin.getPluginContext().runCommand(new CommandRequest(WebservicesCdnPlugin.getExposedCommand(command))));
    }

    private static SharedPreferences profileStore() {
        Context context = BasePlugin.getPluginContext().getApplication();
        // Opens profile 0's store, packageName + "~0", where the profile commands' values are
        // checked.
        return context.getSharedPreferences(context.getPackageName() + "~0", Context.MODE_PRIVATE);
    }

    @Test
    public void profileGoesToTheCurrentProfileWithItsContracts() throws Exception {
        // the command looks for the displayed screen (Play services' check before an enrolment)
        LauncherTest.startApp(false);
        signIn();

        ActionResult result = run("WsCDNProfileCommand");

        assertEquals("Dupont", result.getData().getBundle("profile").getString("nom"));
        // Both conditions must hold in the same poll: market "01" and a contract count of "3".
        eventually(() -> "01".equals(profileStore().getString("marche", null))
                && "3".equals(profileStore().getString("nbContracts", null)));
    }

    @Test
    public void deviceEnrolmentIsPosted() {
        // the default Firebase app, as the manifest's FirebaseInitProvider makes it on a device
        // (Robolectric installs no content provider)
        FirebaseApp.initializeApp(BasePlugin.getPluginContext().getApplication());
        signIn();

        // Only the command's SUCCEED state is checked, not what was posted.
        assertEquals(ActionResult.ActionResultState.SUCCEED, run("WsCDNDeviceEnrollment").getState());
    }

    @Test
    public void contractsCountGoesToTheProfile() throws Exception {
        signIn();

        assertEquals(ActionResult.ActionResultState.SUCCEED, run("WsCDNContractsCommand").getState());
        eventually(() -> "3".equals(profileStore().getString("nbContracts", null)));
    }

    @Test
    public void adviserGoesToTheProfile() throws Exception {
        signIn();

        ActionResult result = run("WsCDNAdvisorCommand");

        assertEquals("Martin", result.getData().getBundle("cepProfile").getString("cepNom"));
        eventually(() -> "claire.martin@exemple.fr".equals(profileStore().getString("cepEmail", null)));
    }

    @Test
    public void balanceIsKeptAsItCame() throws Exception {
        signIn();

        ActionResult result = run("WsCDNBalanceCommand");

        assertEquals(ActionResult.ActionResultState.SUCCEED, result.getState());
        eventually(() -> profileStore().contains("balance_datas"));
        // The balance is stored as the raw JSON text, so the test parses it down the path donnees
        // → carteSoldeFavorie → solde.
        assertEquals("-312,45 €", JsonParser.parseString(profileStore().getString("balance_datas", null)).getAsJsonObject()
                .getAsJsonObject("donnees").getAsJsonObject("carteSoldeFavorie").get("solde").getAsString());
    }

    @Test
    public void aServerErrorMakesTheBalanceFail() throws Exception {
        // The default server is stopped first so the replacement can start on the same port with
        // data in which customer 12345678 exists but has no balance.
        server.stop();
        File data = File.createTempFile("bank-data", ".json");
        data.deleteOnExit();
        // a customer the server knows, whose balance it does not hold
        Files.write(data.toPath(), "{\"clients\":{\"12345678\":{}}}".getBytes(StandardCharsets.UTF_8));
        server = new BankServer(BankServer.DEFAULT_PORT, data.getPath()).start();
        // Signing in after the restart opens the session on the replacement server.
        signIn();

        assertEquals(ActionResult.ActionResultState.FAILED, run("WsCDNBalanceCommand").getState());
        // A failed call must leave no "balance_datas" entry in the profile store.
        assertNull(profileStore().getString("balance_datas", null));
    }

    @Test
    public void transfersToValidateGoToTheMemory() throws Exception {
        signIn();

        run("WsCDNNumberOfTransfersCommand");

        // The badge count is read back through the profile-management memory command, not from a
        // preferences file.
        CommandRequest memory = new CommandRequest(ProfileManagementPlugin.getExposedCommand("CurrentProfileGetMemoryCommand"));
        memory.getParameters().putString("key", "cdnTransferToValidate_menu_entry_badge_count");
        // The same request object is dispatched again on each poll until the value reads "2".
        eventually(() -> "2".equals(await(BasePlugin.getPluginContext().runCommand(memory)).getData().getString("value")));
    }

    @Test
    public void eligibleDashboardSucceeds() {
        signIn();

        assertEquals(ActionResult.ActionResultState.SUCCEED, run("WsCDNEligibleDashboardCommand").getState());
    }

    @Test
    public void coordinatesComeBackAsJson() {
        signIn();

        String result = run("WsCDNCoordinatesCommand").getData().getString("result");

        // The result is a JSON string; the test reads donnees.email from it.
        assertEquals("jean.dupont@exemple.fr", JsonParser.parseString(result).getAsJsonObject()
                .getAsJsonObject("donnees").get("email").getAsString());
    }

    @Test
    public void logoutEndsTheSessionAndKeepsTheListedCookies() {
        signIn();
        // Adds a second cookie next to the session cookie so the test can check which cookies
        // survive logout.
        CookieManager.getInstance().setCookie(WS_BASE_URL, "UTI_APP=1");

        run("WsCDNLogout");

        // the listed cookies stay (the web view's APP_VERSION among them), the session goes
        String cookies = CookieManager.getInstance().getCookie(WS_BASE_URL);
        // The full cookie string is the failure message, so a failing run shows what remained.
        assertTrue(cookies, cookies.contains("UTI_APP=1") && !cookies.contains("GDASESSID"));
    }

    @Test
    public void aCallWithoutSessionIsRefused() {
        // No `signIn` here, so the call carries no GDASESSID cookie.
        try {
            run("WsCDNCoordinatesCommand");
            fail();
        } catch (AssertionError e) {
            // If no exception is thrown, `fail()` gives a null cause, whose text "null" lacks
            // "401", so the assertion still fails.
            assertTrue(String.valueOf(e.getCause()), String.valueOf(e.getCause()).contains("401"));
        }
    }
}
