/*
 * Runs the OOB plugin's commands by route name through the plugin context against a local OOB
 * server, and in two tests a bank server, then checks the command results and the server's state.
 * setUp starts the OOB server on port 0, writes oob_sdk.properties with the server's actual port,
 * initialises the SDK and switches to profile 0, "Perso". Commands run off the calling thread, and
 * the helpers block until each result arrives. Most tests call checkSDK first. The enrol helper
 * chains the enrolment commands in the same order as the enrolment web page.
 */
package com.ixrito.pluginoob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.alremex.bfi.wta.protocol.common.SdkDataResponse;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.pluginoob.helpers.OOBHelper;
import com.ixrito.stubs.bankserver.BankServer;
import com.ixrito.stubs.bankserver.VirtualKeyboardRoute;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;

import app.sdk.model.ProfileField;
import oob.sdk.client.api.SdkInstance;
import result.WtaResult;
import rx.Observable;
import rx.schedulers.Schedulers;
import server.oob.OobServer;
import testsupport.AppTestCase;

/**
 * The OOB commands that keep the enrolment in the current profile's preferences (as the enrolment
 * web page runs them) and those that call the bank's web services, run by name through the engine
 * against the OOB server and bank web services stand-ins.
 */
public class OOBProfileCommandsTest extends AppTestCase {

    /**
     * Started again for every test and stopped in tearDown; its port, read back with getPort(),
     * becomes the SDK's serverUrl.
     */
    private OobServer oobServer;
    /**
     * Only the signing and logging tests start a bank server, so in every other test this stays
     * null.
     */
    private BankServer bankServer;

    @Before
    public void setUp() throws IOException {
        // Its seed gives the activation token and code pairs the tests use, JETON-41C7 with 730516
        // and JETON-8F2A with 482913.
        oobServer = OobServer.start(0, Paths.get(OobServer.DEFAULT_SEED));
        Application application = RuntimeEnvironment.getApplication();
        // The properties file is written before the SDK is initialised below, so it is already in
        // place for the init call.
        try (FileWriter properties = new FileWriter(new File(application.getFilesDir(), "oob_sdk.properties"))) {
            properties.write("serverUrl=http://127.0.0.1:" + oobServer.getPort() + "/\nappId=CDN-OOB\nnetworkTimeout=5000\n");
        }
        SdkInstance.getInstance().init(application);
        // Every test starts in profile 0, whose preferences hold the enrolment the OOB commands
        // keep.
        addAndSwitchToProfile("Perso", 0);
    }

    @After
    public void tearDown() {
        // The null check covers the tests that never create a bank server.
        if (bankServer != null) {
            bankServer.stop();
        }
        oobServer.stop();
    }

    /**
     * keysAndValues is read as key, value pairs of string parameters. For example,
     * ("activationToken", "X") puts one parameter, and an odd count throws on keysAndValues[i +
     * 1].
     */
    private static ActionResult run(String name, String... keysAndValues) {
        CommandRequest request = new CommandRequest(ConsumedCommandName.getUnsafeConsumedCommandName(name));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            request.getParameters().putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return run(request);
    }

    /**
     * As the enrolment web page's script bridge runs them: off the main thread.
     */
    private static ActionResult run(CommandRequest request) {
        // defer delays the runCommand call until subscription, so it runs on an io thread rather
        // than the caller's; await then blocks for the result.
        return await(Observable.defer(() -> BasePlugin.getPluginContext().runCommand(request)).subscribeOn(Schedulers.io()));
    }

    private static boolean isEnroled() {
        return run("oob/isEnroled").getData().getBoolean("isEnroled");
    }

    /**
     * The web page's enrolment: the SEA id goes to the profile, the activation token and code of a
     * profile of the server activate it.
     */
    private static String enrol(String activationToken, String activationCode) {
        // The SEA id is read before activation so that callers can look up that device on the
        // server later, for example its push id.
        String seaId = run("oob/initEnrolment").getData().getString("idSSE");
        run("oob/setActivationToken", "activationToken", activationToken);
        // Only the code step is asserted, because a wrong code is the step that makes the
        // enrolment fail.
        assertEquals(ActionResult.ActionResultState.SUCCEED, run("oob/setActivationCode", "activationCode", activationCode).getState());
        run("oob/finalizeEnrolment");
        return seaId;
    }

    private static String serverTerminalName() {
        // Asks the server, through the SDK client, for the terminal name field. It scans the
        // returned key/value list for "terminalName" and returns null when that key is absent.
        WtaResult names = await(SdkInstance.getInstance().getClient().configRetrieveSseInfo(ProfileField.TERMINAL_NAME));
        for (SdkDataResponse data : names.getResponse().getSdkDataResponseList()) {
            if ("terminalName".equals(data.getKey())) {
                return data.getValue();
            }
        }
        return null;
    }

    private static void assertTransactions(int count) {
        // A missing transactionList counts as zero transactions, so assertTransactions(0) also
        // passes when the key is absent.
        Object[] transactions = (Object[]) run("getTransactions").getData().getSerializable("transactionList");
        assertEquals(count, transactions == null ? 0 : transactions.length);
    }

    @Test
    public void enrolmentFromTheWebPageActivatesTheDeviceOfTheProfile() throws Exception {
        run("checkSDK");
        assertFalse(isEnroled());

        String seaId = run("oob/initEnrolment").getData().getString("idSSE");
        assertEquals(seaId, run("oob/getIdSSE").getData().getString("idSSE"));
        assertEquals(ActionResult.ActionResultState.SUCCEED, run("oob/setTerminalName", "terminalName", "Tablette").getState());
        assertEquals("Tablette", serverTerminalName());
        run("oob/setActivationToken", "activationToken", "JETON-41C7");
        assertEquals("JETON-41C7", run("oob/getActivationToken").getData().getString("activationToken"));
        assertEquals(ActionResult.ActionResultState.SUCCEED, run("oob/setActivationCode", "activationCode", "730516").getState());
        // The push token is written with commit, which is synchronous, before finalizeEnrolment,
        // so it is already stored when the enrolment ends.
        RuntimeEnvironment.getApplication().getSharedPreferences("cdn_push_notifications", Context.MODE_PRIVATE)
                .edit().putString("registrationId", "jeton-push-1").commit();
        run("oob/finalizeEnrolment");

        assertTrue(isEnroled());
        // the push token saved by the notifications goes to the server (ON_PUSH_TOKEN_RECEIVED)
        eventually(() -> "jeton-push-1".equals(oobServer.getPushId(seaId)));
    }

    @Test
    public void notEnroledWithAWrongCodeOrWithoutTheServer() {
        run("checkSDK");
        run("oob/initEnrolment");
        run("oob/setActivationToken", "activationToken", "JETON-41C7");
        ActionResult wrongCode = run("oob/setActivationCode", "activationCode", "000000");
        assertEquals(ActionResult.ActionResultState.FAILED, wrongCode.getState());
        // A wrong code gives FAILED with sdkReturnCode "01". Finalizing afterwards still leaves
        // the device not enroled.
        assertEquals("01", wrongCode.getData().getString("sdkReturnCode"));
        run("oob/finalizeEnrolment");
        assertFalse(isEnroled());

        // With the server stopped, isEnroled is false and isNetworkError is true, which tells an
        // unreachable server apart from a device that is not enroled.
        oobServer.stop();
        ActionResult unreachable = run("oob/isEnroled");
        assertFalse(unreachable.getData().getBoolean("isEnroled"));
        assertTrue(unreachable.getData().getBoolean("isNetworkError"));
    }

    @Test
    public void terminalNameOfAnEnroledDeviceIsSetOnTheServer() {
        run("checkSDK");
        // Before any enrolment, getTerminalName answers the device name from OOBHelper.
        assertEquals(OOBHelper.getDeviceName(), run("oob/getTerminalName").getData().getString("terminalName"));
        enrol("JETON-41C7", "730516");

        // Once the device is enroled, the new name is both on the server and returned locally by
        // getTerminalName.
        assertEquals(ActionResult.ActionResultState.SUCCEED, run("oob/setTerminalName", "terminalName", "Salon").getState());
        assertEquals("Salon", serverTerminalName());
        assertEquals("Salon", run("oob/getTerminalName").getData().getString("terminalName"));
    }

    @Test
    public void cleanDeactivateRemovesTheDeviceAndEmptiesTheProfile() {
        run("checkSDK");
        enrol("JETON-41C7", "730516");

        // cleanDeactivate empties the idSSE. getProfiles then answers sdkReturnCode "16" instead
        // of a list, whereas after a plain clean the device is still listed as ACTIVATED.
        assertEquals(ActionResult.ActionResultState.SUCCEED, run("oob/cleanDeactivate").getState());
        assertEquals("", run("oob/getIdSSE").getData().getString("idSSE"));
        assertFalse(isEnroled());
        assertEquals("16", run("getProfiles").getData().getString("sdkReturnCode"));
    }

    @Test
    public void cleanEmptiesTheProfileAndLeavesTheDeviceOnTheServer() {
        run("checkSDK");
        enrol("JETON-41C7", "730516");

        assertEquals(ActionResult.ActionResultState.SUCCEED, run("oob/clean").getState());
        assertEquals("", run("oob/getIdSSE").getData().getString("idSSE"));
        assertEquals("", run("oob/getActivationToken").getData().getString("activationToken"));
        assertFalse(isEnroled());
        @SuppressWarnings("unchecked")
        HashMap<String, Object>[] devices = (HashMap<String, Object>[]) run("getProfiles").getData().getSerializable("profileList");
        assertEquals("ACTIVATED", devices[0].get("status"));
    }

    @Test
    public void cleanCancelActivationDropsTheEnrolmentInProgress() throws Exception {
        run("checkSDK");
        run("oob/initEnrolment");

        // The callback name comes back at once, but the idSSE is only emptied later, hence the
        // eventually.
        assertEquals("annulerEnrolementReussie", run("oob/cleanCancelActivation").getData().getString("callbackName"));
        eventually(() -> "".equals(run("oob/getIdSSE").getData().getString("idSSE")));
        assertEquals("16", run("getProfiles").getData().getString("sdkReturnCode"));
    }

    @Test
    public void profileChangeTurnsTheSdkToThatProfilesDevice() throws Exception {
        run("checkSDK");
        // Each profile is enroled with a different server profile; the one enroled second
        // (JETON-41C7) has no transactions. Switching back to profile 0 through the profile plugin
        // turns the SDK to the first device, which then shows two transactions, once the
        // asynchronous switch completes.
        enrol("JETON-8F2A", "482913");
        addAndSwitchToProfile("Pro", 1);
        enrol("JETON-41C7", "730516");
        assertTransactions(0);

        Bundle switchTo = new Bundle();
        switchTo.putString("profileId", "0");
        // saveCookies false leaves the cookie stores out of the switch.
        switchTo.putBoolean("saveCookies", false);
        runProfile("SwitchProfilesCommand", switchTo);

        eventually(() -> {
            Object[] transactions = (Object[]) run("getTransactions").getData().getSerializable("transactionList");
            return transactions != null && transactions.length == 2;
        });
    }

    /** Signs the transaction with the code typed on a new keyboard of the bank, as the detail screen does. */
    private ActionResult sign(String seaId, String code) {
        // A fresh keyboard's cryptogram is turned into key positions by
        // VirtualKeyboardRoute.typing. That gives a comma-separated string, which is split and
        // parsed into the Integer[] keyCode the command expects, along with the SDK's terminal
        // information.
        String cryptogram = run("keyboard/generate", "baseUrl", bankServer.baseUrl(), "keyboardStyle", "swm_cdnAppli")
                .getData().getString("cryptogram");
        CommandRequest request = new CommandRequest(ConsumedCommandName.getUnsafeConsumedCommandName("oob/interceptAction"));
        request.getParameters().putString("baseUrl", bankServer.baseUrl());
        request.getParameters().putString("cryptogram", cryptogram);
        request.getParameters().putSerializable("keyCode", Arrays.stream(VirtualKeyboardRoute.typing(cryptogram, code).split(","))
                .map(Integer::valueOf).toArray(Integer[]::new));
        // The transaction id is fixed, so repeated calls sign the same transaction.
        request.getParameters().putString("transactionId", "TRS000101");
        request.getParameters().putString("idSSE", seaId);
        request.getParameters().putSerializable("terminalInformation",
                run("oob/retrieveSSETerminalInformation").getData().getSerializable("terminalInformation"));
        return run(request);
    }

    @Test
    public void interceptActionSignsATransactionOnceWithTheSecretCode() throws Exception {
        bankServer = new BankServer(0, BankServer.DEFAULT_DATA).start();
        run("checkSDK");
        String seaId = enrol("JETON-8F2A", "482913");

        // A wrong code gives SEA_P_AUT_01 and the right code gives "0". The same right code again
        // gives "93", so the transaction is only signed once.
        assertEquals("SEA_P_AUT_01", returnCode(sign(seaId, "000000")));
        assertEquals("0", returnCode(sign(seaId, "123456")));
        assertEquals("93", returnCode(sign(seaId, "123456")));
    }

    private static String returnCode(ActionResult result) throws JSONException {
        // The command's result is a JSON string, with the returnCode nested under "response".
        return new JSONObject(result.getData().getString("result")).getJSONObject("response").getString("returnCode");
    }

    @Test
    public void logsGoToTheBankWhileItsDiagnosticToolIsActive() throws Exception {
        // at the settings' wsBaseUrl
        bankServer = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        // isLogSasActive answers the string "true" rather than a boolean. logSas then sends level
        // and text as one line, "warning essai".
        assertEquals("true", run("oob/isLogSasActive").getData().getString("result"));
        run("oob/logSas", "level", "warning", "log", "essai");
        assertTrue(bankServer.sasLog().contains("warning essai"));

        // the commands log their steps
        run("oob/getIdSSE");
        // Step logs arrive asynchronously. Each line has a fixed prefix and ends with _start_
        // followed by the command class.
        eventually(() -> bankServer.sasLog().stream().anyMatch(line ->
                line.startsWith("info vpass_log_android:_Appli-OOB-CDN-PRO-MOB/") && line.endsWith("_start_GetIdSSECommand")));
    }
}
