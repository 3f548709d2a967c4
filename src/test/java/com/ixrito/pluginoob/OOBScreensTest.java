/*
 * Runs the out-of-band screens inside the full app under Robolectric. Before the app starts, each
 * test gets an OOB server started on a JSON seed, and its address is written to oob_sdk.properties
 * in the files directory. Tests that need the secret-code keyboard or the web pages also start the
 * bank server. startApp builds the main activity and switches to profile Perso. enrol runs the
 * four enrolment commands in order on an io thread, then openTransactionList, openDetail and
 * typeCode drive the list, the detail and the keyboard. Main-thread work is advanced with idle,
 * background results are polled with eventually, and tearDown stops both servers.
 */
package com.ixrito.pluginoob;

import static com.ixrito.templateoriginalcdn.LauncherTest.clickRow;
import static com.ixrito.templateoriginalcdn.LauncherTest.openDebugTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.notifications.CDNFirebaseMessagingService;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.views.AuthenticationKeyboardView;
import com.ixrito.plugincdnwebview.CDNJSBridgeInterface;
import com.ixrito.pluginoob.navigation.OOBTestController;
import com.ixrito.pluginoob.navigation.cdn.OOBDeenrolmentControllerCDN;
import com.ixrito.pluginoob.navigation.cdn.OOBMessageControllerCDN;
import com.ixrito.pluginoob.navigation.cdn.OOBTransactionDetailControllerCDN;
import com.ixrito.pluginoob.navigation.cdn.OOBTransactionsListControllerCDN;
import com.ixrito.pluginprofilemanagement.helpers.ProfileHelper;
import com.ixrito.stubs.bankserver.BankServer;
import com.ixrito.stubs.bankserver.VirtualKeyboardRoute;
import com.ixrito.templateoriginalcdn.OriginalCDNMainController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;
import server.oob.OobServer;
import testsupport.AppTestCase;

/**
 * The out-of-band screens as the user opens them from the app's start: the V-P@ss menu entry
 * (on a new device the enrolment page, then its operations and settings tabs), the push of a
 * transaction and the debug test screen.
 */
public class OOBScreensTest extends AppTestCase {

    /** The launcher (its tabs). */
    private static OriginalCDNMainController main;
    /**
     * Replaced when serveTheSeedWithout restarts the server on an edited seed; stopped in
     * tearDown.
     */
    private OobServer oobServer;
    /**
     * Null unless a test starts it, so tearDown checks before stopping.
     */
    private BankServer bankServer;

    @Before
    public void setUp() throws IOException {
        // Runs before each test, so the SDK's settings file exists before any activity is built.
        serve(Paths.get(OobServer.DEFAULT_SEED));
    }

    /** The OOB server stand-in started on this seed, and the SDK's settings pointing to it. */
    private void serve(Path seed) throws IOException {
        // Port 0 lets the server take any free port, and the chosen port is read back for the
        // properties file.
        oobServer = OobServer.start(0, seed);
        Application application = RuntimeEnvironment.getApplication();
        // Overwrites any earlier file; try-with-resources closes the writer, so the content is
        // flushed before the app reads it.
        try (FileWriter properties = new FileWriter(new File(application.getFilesDir(), "oob_sdk.properties"))) {
            properties.write("serverUrl=http://127.0.0.1:" + oobServer.getPort() + "/\nappId=CDN-OOB\nnetworkTimeout=5000\n");
        }
    }

    /** The stand-in served again on its seed less this field of the first transaction (its own, else a meta). */
    private void serveTheSeedWithout(String field) throws IOException {
        // The edit relies on the seed holding profiles[0].transactions[0], with some fields at the
        // transaction's top level and others under its metas object.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(OobServer.DEFAULT_SEED)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject transaction = seed.getAsJsonArray("profiles").get(0).getAsJsonObject()
                .getAsJsonArray("transactions").get(0).getAsJsonObject();
        // JsonObject.remove returns null when the field is absent at the top level, and only then
        // is the field removed from metas.
        if (transaction.remove(field) == null) {
            transaction.getAsJsonObject("metas").remove(field);
        }
        Path copy = Files.createTempFile("oob-seed", ".json");
        copy.toFile().deleteOnExit();
        Files.write(copy, seed.toString().getBytes(StandardCharsets.UTF_8));
        // The running server is stopped and serve starts another on a new port, rewriting the
        // properties file, so this must be called before startApp.
        oobServer.stop();
        serve(copy);
    }

    @After
    public void tearDown() {
        if (bankServer != null) {
            bankServer.stop();
        }
        oobServer.stop();
    }

    private static void idle() {
        // Runs the main looper's tasks due in the next ten seconds of virtual time; other threads
        // are not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
    }

    private static BaseController top() {
        return BasePlugin.getPluginContext().getDisplayedController();
    }

    /** As the enrolment web page's script bridge runs them: off the main thread. */
    private static ActionResult run(String name, String... keysAndValues) {
        // Parameters come as key/value pairs; an odd count makes the last key read past the
        // array's end.
        CommandRequest request = new CommandRequest(ConsumedCommandName.getUnsafeConsumedCommandName(name));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            request.getParameters().putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // defer creates the runCommand observable only on subscription, and subscribeOn places
        // that on an io thread, so the command starts off the main thread.
        return await(Observable.defer(() -> BasePlugin.getPluginContext().runCommand(request)).subscribeOn(Schedulers.io()));
    }

    /** Starts the launcher, then the profile "Perso" is chosen. */
    private static void startApp() {
        // the cookie consent was given before
        RuntimeEnvironment.getApplication().getSharedPreferences("COOKIES_PREF", 0).edit()
                .putString("valeur_eu_consent", "accepted").apply();
        // Static so that the static helpers can reach its tab bar; each startApp replaces it.
        main = Robolectric.buildActivity(OriginalCDNMainController.class).setup().get();
        idle();
        assertNotNull(top());
        // The idle after this call runs the main-thread work that the profile switch posted.
        addAndSwitchToProfile("Perso", 0);
        idle();
    }

    /** The profile's device enrolled as the enrolment web page does it, on the seed's first profile. */
    private static void enrol() {
        // This token and code pair belongs to the seed's first profile; the notification test uses
        // the second profile's pair.
        enrol("JETON-8F2A", "482913");
    }

    private static void enrol(String token, String code) {
        // The steps run in this order: the session is initialised, the token and then the code are
        // set, and the enrolment is finalised last.
        run("oob/initEnrolment");
        run("oob/setActivationToken", "activationToken", token);
        run("oob/setActivationCode", "activationCode", code);
        run("oob/finalizeEnrolment");
    }

    /**
     * A call of the enrolment page's script, once the page is seen to hold it, as the script makes it: through the web
     * view's bridge, which the web view calls on a thread of its own.
     */
    private static void pageRuns(WebView page, String html, String method, String parameters, String next) throws Exception {
        // Checks that the served html calls run('method', ...) and defines the callback, so only
        // calls the page makes are replayed; the method name is the failure message.
        assertTrue(method, html.contains("run('" + method + "', ") && html.contains("function " + next + "("));
        CDNJSBridgeInterface bridge = (CDNJSBridgeInterface) shadowOf(page).getJavascriptInterface("CDNApp");
        // callMethod runs inside fromCallable on an io thread; the callable returns the method
        // name only because fromCallable needs a value.
        await(Observable.fromCallable(() -> {
            bridge.callMethod(method, "{\"nativeActionType\":\"commandRequest\",\"parameters\":" + parameters
                    + ",\"successCallbackFunction\":\"" + next + "\",\"failureCallbackFunction\":\"failed\"}");
            return method;
        }).subscribeOn(Schedulers.io()));
        // Success shows as a load of javascript:next(...); a failure would load failed(...)
        // instead and this condition would never be met.
        eventually(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:" + next + "("));
    }

    private static RecyclerView openTransactionList() throws Exception {
        // The menu entry is clicked the way a user would; the list controller and its adapter's
        // items arrive asynchronously, hence both polls.
        BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnVpass");
        eventually(() -> top() instanceof OOBTransactionsListControllerCDN);
        RecyclerView list = top().getView().findViewById(R.id.oob_listview);
        eventually(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Types the code on the detail's keyboard as the customer does, reading the digits on its picture. */
    private static void typeCode(BaseController detail, String code) {
        // The private fields mAuthenticationKeyboardView and mCrypto are read by reflection; the
        // keyboard's first child holds the keys.
        AuthenticationKeyboardView keyboard = ReflectionHelpers.getField(detail, "mAuthenticationKeyboardView");
        ViewGroup keys = (ViewGroup) keyboard.getChildAt(0);
        List<String> keyCodes = new ArrayList<>();
        // Each key is clicked once to learn the value it enters, read from the input grid, and the
        // grid is then cleared, so keyCodes[i] is the value of key i.
        for (int i = 0; i < keys.getChildCount(); i++) {
            keys.getChildAt(i).performClick();
            keyCodes.add(String.valueOf(keyboard.getInputInGrid().get(0)));
            keyboard.clearInputGrid();
        }
        // typing turns the detail's mCrypto value and the code into comma-separated key values;
        // each value is mapped back to a key through its index in keyCodes, and that key is
        // clicked.
        for (String key : VirtualKeyboardRoute.typing(ReflectionHelpers.getField(detail, "mCrypto"), code).split(",")) {
            keys.getChildAt(keyCodes.indexOf(key)).performClick();
        }
    }

    /** Opens the detail of the list's transaction at this position, once its keyboard has come. */
    /** The list's row at this position, once the list is laid out. */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView only creates view holders once measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null. The 1000x2000 area gives the first rows
        // their holders.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static BaseController openDetail(RecyclerView list, int position) throws Exception {
        // The click navigates to the detail controller, and idle runs that navigation before top()
        // is read.
        row(list, position).performClick();
        idle();
        BaseController detail = top();
        assertTrue(detail instanceof OOBTransactionDetailControllerCDN);
        // The buttons block becomes visible once the keyboard has loaded, so typing waits on it.
        eventually(() -> detail.getView().findViewById(R.id.transactionButtonsBloc).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Waits for the test screen's snackbar showing this part of a result. */
    private static void awaitSnackbar(String part) throws Exception {
        eventually(() -> {
            // The snackbar's text view is looked up again on each poll, since it only exists once
            // a snackbar is shown.
            TextView snackbar = top().getActivity().findViewById(com.google.android.material.R.id.snackbar_text);
            return snackbar != null && snackbar.getText().toString().contains(part);
        });
    }

    private static String detailMessage(BaseController detail) throws Exception {
        // The continue button appears together with the result, so messageView is not read while
        // it still holds earlier text.
        eventually(() -> detail.getView().findViewById(R.id.continueButton).getVisibility() == View.VISIBLE);
        return ((TextView) detail.getView().findViewById(R.id.messageView)).getText().toString();
    }

    @Test
    public void vpassMenuListsTheTransactionsWhoseDetailAcceptsWithTheCodeOrRefuses() throws Exception {
        startApp();
        // the bank's keyboard of the secret code
        bankServer = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        enrol();
        RecyclerView list = openTransactionList();
        // The seed's first profile has two transactions: position 0 is a connection and position 1
        // is a transfer of 250,00 EUR.
        assertEquals(2, list.getAdapter().getItemCount());

        BaseController transfer = openDetail(list, 1);
        assertEquals("Virement de 250,00 EUR", ((TextView) transfer.getView().findViewById(R.id.grayHeader)).getText().toString());
        // With code 123456 the accept leads to the extra-info label as the detail's message.
        typeCode(transfer, "123456");
        transfer.getView().findViewById(R.id.acceptButton).performClick();
        assertEquals(OOBPlugin.getTranslation("OOBExtraInfoLabel"), detailMessage(transfer));

        // The list is opened again, so the connection at position 0 comes from a fresh list after
        // the transfer was answered.
        BaseController connection = openDetail(openTransactionList(), 0);
        connection.getView().findViewById(R.id.refuseButton).performClick();
        assertEquals(OOBPlugin.getTranslation("PopupMessageRefuseOOBV"), detailMessage(connection));
        // After both answers, getTransactions returns no transactionList key, meaning nothing is
        // left pending.
        assertFalse(run("getTransactions").getData().containsKey("transactionList"));
    }

    @Test
    public void transactionListShowsTheTimesInTheDevicesZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Set before the app starts and restored in finally. In June, Paris is UTC+2, so the
        // seed's 09:12 UTC shows as 11:12.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            startApp();
            enrol();
            // the seed's connection at 09:12 UTC
            TextView date = row(openTransactionList(), 0).findViewById(R.id.transactionDate);
            assertEquals("03/06/2024 - 11:12", date.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void transactionListShowsATransactionWithoutEndDate() throws Exception {
        // Must come before startApp, since it replaces the server and the properties file.
        serveTheSeedWithout("sea_transactionDateEnd");
        startApp();
        enrol();
        TextView end = row(openTransactionList(), 0).findViewById(R.id.transactionEndDate);
        // Without an end date, the label is the translation followed by a single space and no
        // date.
        assertEquals(OOBPlugin.getTranslation("OOBOperationValidateBefore") + " ", end.getText().toString());
    }

    @Test
    public void transactionListShowsATransactionWithoutDate() throws Exception {
        serveTheSeedWithout("transactionDate");
        startApp();
        enrol();
        TextView date = row(openTransactionList(), 0).findViewById(R.id.transactionDate);
        // Without a date, the date field is left empty.
        assertEquals("", date.getText().toString());
    }

    @Test
    public void startWhoseTerminalInformationFailsShowsTheReinstallMessage() throws Exception {
        // the SDK's stored terminal id is unreadable: its terminal information cannot be built
        RuntimeEnvironment.getApplication().getSharedPreferences("sea_context", 0).edit().putInt("randomId", 1).commit();
        // as on a device, an error left to the main thread would end the app
        List<Throwable> crashes = new ArrayList<>();
        // The main thread's handler is swapped so that uncaught errors are recorded instead of
        // stopping the run; finally puts it back.
        Thread uiThread = Looper.getMainLooper().getThread();
        Thread.UncaughtExceptionHandler handler = uiThread.getUncaughtExceptionHandler();
        uiThread.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            startApp();
            // Waits for an AppCompat alert dialog to be the latest one and showing; the idle that
            // follows lets any later error reach the recording handler.
            eventually(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            idle();
        } finally {
            uiThread.setUncaughtExceptionHandler(handler);
        }
        assertEquals("Veuillez désinstaller et re réinstaller l'application",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // An empty list shows the failure ended as a dialog and was not thrown on the main thread.
        assertTrue(crashes.isEmpty());
    }

    @Test
    public void thirdWrongCodeShowsTheBlockedAccountMessageWhoseButtonGoesHome() throws Exception {
        startApp();
        bankServer = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        enrol();
        BaseController detail = openDetail(openTransactionList(), 1);
        // On each pass, mCrypto is read before the wrong code is typed, and the loop waits until
        // the detail has a new value or another controller is on top.
        for (int i = 0; i < 3; i++) {
            String crypto = ReflectionHelpers.getField(detail, "mCrypto");
            typeCode(detail, "000000");
            detail.getView().findViewById(R.id.acceptButton).performClick();
            // a wrong code brings a new keyboard, the third one the message screen
            eventually(() -> top() != detail || !crypto.equals(ReflectionHelpers.getField(detail, "mCrypto")));
        }
        // After the third wrong code, the message controller replaces the detail.
        eventually(() -> top() instanceof OOBMessageControllerCDN);
        View message = top().getView();
        assertEquals(OOBPlugin.getTranslation("OOBDetailBlockedAccountLabel"),
                ((TextView) message.findViewById(R.id.messageTextView)).getText().toString());

        message.findViewById(R.id.backToHomeButton).performClick();
        // The back-to-home button of the message screen leads to the dashboard request.
        eventually(() -> "dashboard/default".equals(top().getRequest().getName()));
    }

    @Test
    public void settingsTabRenamesThenDeactivatesTheDevice() throws Exception {
        startApp();
        enrol();
        openTransactionList();
        ((TabLayout) main.findViewById(R.id.tabbar)).getTabAt(1).select();
        // Selecting the second tab of the launcher's tab bar opens the deenrolment controller once
        // idled.
        idle();
        assertTrue(top() instanceof OOBDeenrolmentControllerCDN);
        View settings = top().getView();
        EditText name = settings.findViewById(R.id.terminalNameEditText);
        // The name field is filled asynchronously with the current terminal name, so the test's
        // edit comes after it is filled.
        eventually(() -> name.getText().length() > 0);

        name.setText("Salon");
        // Leaving with back-to-home saves the edited name, read back as Salon through
        // oob/getTerminalName.
        settings.findViewById(R.id.backToHomeButton).performClick();
        eventually(() -> "Salon".equals(run("oob/getTerminalName").getData().getString("terminalName")));

        settings.findViewById(R.id.deenrolementButton).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Confirming the pop-up deactivates the device; the message view then shows and isEnroled
        // reports false.
        popup.findViewById(R.id.positiveButton).performClick();
        eventually(() -> settings.findViewById(R.id.messageView).getVisibility() == View.VISIBLE);
        assertFalse(run("oob/isEnroled").getData().getBoolean("isEnroled"));
    }

    @Test
    public void notificationOfATransactionNoLongerPendingOpensTheListSayingSo() throws Exception {
        startApp();
        // the seed's second profile has no pending transaction
        enrol("JETON-41C7", "730516");
        // the push arrives while the app is shown: its pop-up, then "continue"
        Robolectric.buildService(CDNFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("100000000002@fcm.googleapis.com").addData("seaId", ProfileHelper.getCurrentProfileSeaId())
                        .addData("transactionRequesterId", "TRS000201").build());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The list opens with a dialog, because TRS000201 is no longer pending for the second
        // profile.
        eventually(() -> top() instanceof OOBTransactionsListControllerCDN && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(OOBPlugin.getTranslation("OOBTransactionFromNotificationExpiredMessage"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** The enrolment page, once opened at this address: its script's calls enrol the device; gives its html. */
    private String enrolsOnThePage(String address) throws Exception {
        // Waits for the default webview request; the loaded URL must be the bank's base URL plus
        // the given address.
        eventually(() -> "webview/default".equals(top().getRequest().getName()));
        WebView page = top().getView().findViewById(R.id.webPage);
        assertEquals(bankServer.baseUrl() + address, shadowOf(page).getLastLoadedUrl());
        String html;
        // The html is fetched over HTTP from the same URL, so pageRuns can check which calls the
        // page's script makes.
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }

        // Six bridge calls in the page's order: init, name, token, code, finalize, then isEnroled;
        // each waits for its callback before the next starts.
        pageRuns(page, html, "oob/initEnrolment", "{}", "started");
        pageRuns(page, html, "oob/setTerminalName", "{\"terminalName\":\"Mon téléphone\"}", "named");
        pageRuns(page, html, "oob/setActivationToken", "{\"activationToken\":\"JETON-8F2A\"}", "tokenSet");
        pageRuns(page, html, "oob/setActivationCode", "{\"activationCode\":\"482913\"}", "activated");
        pageRuns(page, html, "oob/finalizeEnrolment", "{}", "finalized");
        pageRuns(page, html, "oob/isEnroled", "{}", "checked");
        // The final callback's argument shows the device enrolled.
        assertEquals("javascript:checked({\"isEnroled\":true})", shadowOf(page).getLastLoadedUrl());
        return html;
    }

    @Test
    public void vpassOnANewDeviceOpensTheEnrolmentPageWhoseCallsEnrolIt() throws Exception {
        startApp();
        bankServer = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnVpass");
        // On a device not yet enrolled, the menu entry opens the enrolment page instead of the
        // list; after enrolling, the same entry opens the list.
        enrolsOnThePage("/swm/swm-enrolement-oob.html");
        openTransactionList();
    }

    @Test
    public void biometricsOnANewDeviceOffersVpassWhoseEnrolmentLeadsBackToBiometrics() throws Exception {
        startApp();
        bankServer = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        // The profile button of the page menu opens the list that holds the biometrics row.
        main.findViewById(R.id.profil_button_pagemenu).performClick();
        idle();
        RecyclerView entries = top().getView().findViewById(R.id.profil_recycle_list_view);
        eventually(() -> entries.getAdapter() != null);
        clickRow(top().getView(), "Biométrie");
        // the device has no V-P@ss yet: the bottom sheet offers it
        eventually(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.activateVPass).performClick();
        // The entry to return to travels in the page address as itemIdRetour.
        String html = enrolsOnThePage("/swm/swm-enrolement-oob.html?itemIdRetour=cdnBiometrie");

        // The page's selectMainMenuItem call with cdnBiometrie leads back to biometrics, shown
        // under the cdnUserNav entry.
        pageRuns(top().getView().findViewById(R.id.webPage), html, "core/selectMainMenuItem", "{\"itemId\":\"cdnBiometrie\"}", "returned");
        // the biometrics entry is a tab of "Mon espace": it opens under it
        eventually(() -> "cdnUserNav".equals(top().getRequest().getMainMenuEntry().getIdentifier()));
        assertEquals(bankServer.baseUrl() + "/mobile/biometrie/index.html",
                shadowOf((WebView) top().getView().findViewById(R.id.webPage)).getLastLoadedUrl());
    }

    @Test
    public void testScreenRunsAnSdkOperationByItsName() throws Exception {
        // Set before the app starts, so the debug tab that openDebugTab uses is there.
        debugMode();
        startApp();
        openDebugTab(main, "Tests OOB");
        eventually(() -> top() instanceof OOBTestController);
        View screen = top().getView();
        // The test screen's buttons are found by their SdkOperation tag; the result shows in a
        // snackbar with a line reading 00.
        screen.findViewWithTag(app.sdk.model.SdkOperation.CONFIG_CHECK_SDK).performClick();
        awaitSnackbar("\n00\n");
    }

    @Test
    public void testScreenShowsTheActivationStatusThatTheEnrolmentReached() throws Exception {
        debugMode();
        startApp();
        enrol();
        openDebugTab(main, "Tests OOB");
        eventually(() -> top() instanceof OOBTestController);
        // the command waits for the SDK's answer, which comes on the main thread: the click returns at once
        top().getView().findViewWithTag(app.sdk.model.SdkOperation.ENROL_GET_STATUS_ACTIVATION).performClick();
        // After enrolment, the activation status shows lines OK and 00 in the snackbar.
        awaitSnackbar("\nOK\n00\n");
    }
}
