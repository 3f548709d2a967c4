/*
 * Runs the OOB plug-in's commands by name through the engine's runCommand against an OobServer
 * started for each test, and checks each ActionResult's state and sdkReturnCode. setUp writes the
 * SDK's properties file with that server's port before initialising the SDK, and tearDown stops
 * the server. enrol chains initActivation, pushActivationData and activate for the tests that need
 * an activated profile, then returns its seaId read back through getProfiles.
 */
package com.ixrito.pluginoob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreengine.ContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.sdk.SdkClient;
import app.sdk.model.ProfileField;
import oob.sdk.client.api.SdkInstance;
import rx.Observable;
import rx.schedulers.Schedulers;
import server.oob.OobServer;
import testsupport.AppTestCase;

/**
 * The OOB plug-in's commands run by name through the engine, against the OOB server stand-in.
 */
public class OOBCommandsTest extends AppTestCase {

    /**
     * Started anew for each test, so the data it holds does not carry over between tests.
     */
    private OobServer server;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port; getPort gives the port that was chosen.
        server = OobServer.start(0, Paths.get(OobServer.DEFAULT_SEED));
        Application application = RuntimeEnvironment.getApplication();
        // The try-with-resources block closes the file, writing out its contents, before the SDK
        // is initialised.
        try (FileWriter properties = new FileWriter(new File(application.getFilesDir(), "oob_sdk.properties"))) {
            // Points the SDK at this test's server through the port it was given.
            properties.write("serverUrl=http://127.0.0.1:" + server.getPort() + "/\nappId=CDN-OOB\nnetworkTimeout=5000\n");
        }
        SdkInstance.getInstance().init(application);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The name is used exactly as given, oob/ prefix included; with null parameters the request
     * keeps its own bundle; await blocks until the command's result arrives.
     */
    private static ActionResult run(String name, Bundle parameters) {
        CommandRequest request = new CommandRequest(ConsumedCommandName.getUnsafeConsumedCommandName(name));
        if (parameters != null) {
            request.setParameters(parameters);
        }
        return await(BasePlugin.getPluginContext().runCommand(request));
    }

    /**
     * Reads the arguments in pairs, e.g. ("a", "1", "b", "2") gives a=1 and b=2; an odd count
     * fails on the last key.
     */
    private static Bundle bundle(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    private static void assertSdkResult(ActionResult result, ActionResult.ActionResultState state, String code) {
        assertEquals(state, result.getState());
        assertEquals(code, result.getData().getString("sdkReturnCode"));
    }

    /**
     * Uses the activation code the enrolment test shows being accepted; activate must succeed with
     * 00 before the profile is read.
     */
    private static String enrol() {
        run("initActivation", null);
        run("pushActivationData", bundle("terminalName", "Mon téléphone", "activationCode", "482913"));
        assertSdkResult(run("activate", null), ActionResult.ActionResultState.SUCCEED, "00");
        return currentSeaId();
    }

    /**
     * profileList is an array of maps, one per profile; this takes the first profile's seaId, so
     * at least one profile must exist.
     */
    private static String currentSeaId() {
        @SuppressWarnings("unchecked")
        HashMap<String, Object>[] profiles = (HashMap<String, Object>[]) run("getProfiles", null).getData().getSerializable("profileList");
        return (String) profiles[0].get("seaId");
    }

    @Test
    public void checkSdkSetsTheSdkUpWithTheServer() {
        assertSdkResult(run("checkSDK", null), ActionResult.ActionResultState.SUCCEED, "00");
    }

    @Test
    public void enrolmentCommandsActivateTheDevice() {
        assertSdkResult(run("initActivation", null), ActionResult.ActionResultState.SUCCEED, "00");
        // A wrong activation code fails with 01 and does not end the activation, so the correct
        // code can be pushed next.
        assertSdkResult(run("pushActivationData", bundle("terminalName", "Mon téléphone", "activationCode", "000000")),
                ActionResult.ActionResultState.FAILED, "01");
        assertSdkResult(run("pushActivationData", bundle("terminalName", "Mon téléphone", "profileName", "Perso",
                "activationCode", "482913")), ActionResult.ActionResultState.SUCCEED, "00");

        // The status is read blocking, as its callers (the web view bridge) do off the main thread.
        CommandRequest status = new CommandRequest(ConsumedCommandName.getUnsafeConsumedCommandName("getStatusActivation"));
        // defer delays runCommand until subscription, so with subscribeOn the command itself runs
        // on an io thread, not the test thread.
        ActionResult progress = await(Observable.defer(() -> BasePlugin.getPluginContext().runCommand(status))
                .subscribeOn(Schedulers.io()));
        // The progress, read after init and push but before activate, comes back as a percent
        // string.
        assertEquals("66", progress.getData().getString("progressInPercent"));

        assertSdkResult(run("activate", null), ActionResult.ActionResultState.SUCCEED, "00");
        @SuppressWarnings("unchecked")
        HashMap<String, Object>[] profiles = (HashMap<String, Object>[]) run("getProfiles", null).getData().getSerializable("profileList");
        assertEquals("ACTIVATED", profiles[0].get("status"));
        // The profile carries the name pushed with the activation data.
        assertEquals("Perso", profiles[0].get("profileName"));

        Bundle fields = new Bundle();
        // The fields to read are passed as a serializable ProfileField array.
        fields.putSerializable("sseInfosList", new ProfileField[]{ProfileField.SEA_ID});
        assertSdkResult(run("retrieveSSEInfo", fields), ActionResult.ActionResultState.SUCCEED, "00");
        ActionResult terminal = run("oob/retrieveSSETerminalInformation", null);
        @SuppressWarnings("unchecked")
        Map<String, Serializable> information = (Map<String, Serializable>) terminal.getData().getSerializable("terminalInformation");
        // The terminal information map includes the operating system's name.
        assertEquals("Android", information.get("osName"));
    }

    @Test
    public void activationWithCodeNeedsTheCodeOfTheToken() {
        run("initActivation", null);
        // The code accepted in enrolment fails here; only the code that goes with this token
        // succeeds.
        assertSdkResult(run("oob/pushActivationDatasWithCode", bundle("activationToken", "JETON-41C7", "activationCode", "482913")),
                ActionResult.ActionResultState.FAILED, "01");
        assertSdkResult(run("oob/pushActivationDatasWithCode", bundle("activationToken", "JETON-41C7", "activationCode", "730516")),
                ActionResult.ActionResultState.SUCCEED, "00");
    }

    @Test
    public void cancelActivationEndsTheActivation() {
        run("initActivation", null);
        assertSdkResult(run("cancel", null), ActionResult.ActionResultState.SUCCEED, "00");
        // After cancel, activate still reports SUCCEED, but with its own code and not 00.
        assertSdkResult(run("activate", null), ActionResult.ActionResultState.SUCCEED, "10");
    }

    @Test
    public void transactionsAreListedAcceptedAndRefusedOnce() {
        String seaId = enrol();
        // Renames the enrolled profile's terminal, addressed by its seaId.
        assertSdkResult(run("updateSSEInfo", bundle("idSSE", seaId, "terminalName", "Tablette")), ActionResult.ActionResultState.SUCCEED, "00");

        ActionResult list = run("getTransactions", null);
        // The server's data gives two pending transactions.
        assertEquals(2, ((Object[]) list.getData().getSerializable("transactionList")).length);

        ActionResult context = run("getContexts", bundle("transactionId", "TRS000101"));
        assertTrue(context.getData().getString("contextHtml").contains("connexion"));
        assertEquals("SEA_T_CONNEXION", context.getData().getString("sea_templateId"));
        String contextId = context.getData().getString("contextId");
        assertSdkResult(run("accept", bundle("contextId", contextId)), ActionResult.ActionResultState.SUCCEED, "00");
        // Once accepted, the same context cannot be refused: the second answer fails with 08.
        assertSdkResult(run("refuse", bundle("contextId", contextId)), ActionResult.ActionResultState.FAILED, "08");

        String transfer = run("getContexts", bundle("transactionId", "TRS000102")).getData().getString("contextId");
        assertSdkResult(run("refuse", bundle("contextId", transfer)), ActionResult.ActionResultState.SUCCEED, "00");
        // With both transactions answered, the result has no transactionList key at all, not an
        // empty list.
        assertFalse(run("getTransactions", null).getData().containsKey("transactionList"));
    }

    @Test
    public void notifySendsThePushToken() {
        // Sending the push token needs an activated profile, so enrolment comes first.
        enrol();
        assertSdkResult(run("notify", bundle("token", "push-token")), ActionResult.ActionResultState.SUCCEED, "00");
    }

    @Test
    public void deactivateWithForceRemovesTheProfile() {
        String seaId = enrol();
        assertSdkResult(run("oob/deactivateWithForceProfile", bundle("seaId", seaId)), ActionResult.ActionResultState.SUCCEED, "00");
        // After forced deactivation no profile is left, and getProfiles fails with 16.
        assertSdkResult(run("getProfiles", null), ActionResult.ActionResultState.FAILED, "16");
    }

    @Test
    public void revokedProfileAndNetworkFailureFail() {
        run("checkSDK", null);
        // Selects a profile id never enrolled in this test, and getTransactions fails for it with
        // 98.
        run("updateSSEInfo", bundle("idSSE", "SEA900001"));
        assertSdkResult(run("getTransactions", null), ActionResult.ActionResultState.FAILED, "98");
        server.stop();
        // With the server stopped, the same command fails with a different code.
        assertSdkResult(run("getTransactions", null), ActionResult.ActionResultState.FAILED, "91");
    }

    @Test
    public void startCheckSdkEventChecksTheSdkAndDropsRevokedProfiles() {
        SharedPreferences sdkState = RuntimeEnvironment.getApplication().getSharedPreferences("sea_context", 0);
        // commit writes the id set synchronously, before the event is sent.
        sdkState.edit().putStringSet("seaIds", Collections.singleton("SEA900001")).commit();
        // Cleared first, so the assert after the wait shows the check set it again.
        SdkClient.setEnrolled(false);

        // The event goes through the engine's context holder, as at app start.
        ContextHolder.getInstance().sendEvent(EventType.ON_START_CHECK_SDK.getEvent());
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds, waiting 20 ms between reads, until the id leaves the stored
        // set.
        while (sdkState.getStringSet("seaIds", null).contains("SEA900001") && System.currentTimeMillis() < end) {
            awaitAll(Observable.timer(20, TimeUnit.MILLISECONDS));
        }
        assertTrue(SdkClient.getEnrolled());
        assertFalse(sdkState.getStringSet("seaIds", null).contains("SEA900001"));
    }
}
