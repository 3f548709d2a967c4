package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import com.alremex.bfi.wta.protocol.common.SdkContext;
import com.alremex.bfi.wta.protocol.common.SdkDataResponse;
import com.alremex.bfi.wta.protocol.common.SdkProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import app.net.mapper.SdkUtils;
import app.sdk.model.ProfileField;
import app.sdk.model.SdkAction;
import oob.sdk.client.api.SdkInstance;
import result.WtaResult;
import rx.Observable;
import server.oob.OobServer;

/**
 * The SDK's jobs through SdkClient, against the OOB server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkClientTest {

    private static final String PROPERTIES = "oob_sdk.properties";

    private OobServer server;
    private SdkClient client;

    @Before
    public void setUp() throws IOException {
        server = OobServer.start(0, Paths.get(OobServer.DEFAULT_SEED));
        Application application = RuntimeEnvironment.getApplication();
        try (FileWriter properties = new FileWriter(new File(application.getFilesDir(), PROPERTIES))) {
            properties.write("serverUrl=http://127.0.0.1:" + server.getPort() + "/\nappId=CDN-OOB\nnetworkTimeout=5000\n");
        }
        SdkInstance.getInstance().init(application);
        client = SdkInstance.getInstance().getClient();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static WtaResult await(Observable<WtaResult> call) {
        AtomicReference<WtaResult> result = new AtomicReference<>();
        call.subscribe(result::set);
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        assertNotNull("no SDK result", result.get());
        return result.get();
    }

    private String data(WtaResult result, String key) {
        for (SdkDataResponse data : result.getResponse().getSdkDataResponseList()) {
            if (key.equals(data.getKey())) {
                return data.getValue();
            }
        }
        return null;
    }

    private String enrol() {
        assertEquals("00", await(client.configCheckSdk(PROPERTIES)).getReturnCode());
        String seaId = data(await(client.enrolInitActivation(SdkUtils.toMap())), "seaId");
        assertEquals("00", await(client.enrolPushActivationData(SdkUtils.toMap("type", "SEND_DATA",
                "DEVICE_NAME", "Mon téléphone", "ACTIVATION_CODE", "482913"))).getReturnCode());
        assertEquals("00", await(client.enrolActivate(SdkUtils.toMap())).getReturnCode());
        return seaId;
    }

    @Test
    public void checkSdkReadsThePropertiesAndAsksTheServer() {
        assertEquals("83", await(client.configCheckSdk("missing.properties")).getReturnCode());
        WtaResult result = await(client.configCheckSdk(PROPERTIES));
        assertEquals("00", result.getReturnCode());
        assertFalse(result.hasError());
    }

    @Test
    public void enrolmentBindsTheActivationCodeAndActivates() {
        await(client.configCheckSdk(PROPERTIES));
        assertEquals("10", await(client.enrolGetStatus()).getReturnCode());
        WtaResult init = await(client.enrolInitActivation(SdkUtils.toMap()));
        String seaId = data(init, "seaId");
        assertNotNull(seaId);

        WtaResult wrongCode = await(client.enrolPushActivationData(SdkUtils.toMap("type", "SEND_DATA", "ACTIVATION_CODE", "000000")));
        assertEquals("01", wrongCode.getReturnCode());
        assertTrue(wrongCode.hasError());
        assertEquals("10", await(client.enrolActivate(SdkUtils.toMap())).getReturnCode());

        assertEquals("00", await(client.enrolPushActivationData(SdkUtils.toMap("type", "SEND_DATA",
                "DEVICE_NAME", "Mon téléphone", "PROFILE_NAME", "Perso", "ACTIVATION_CODE", "482913"))).getReturnCode());
        assertEquals("66", data(await(client.enrolGetStatus()), "state"));
        assertEquals("00", await(client.enrolActivate(SdkUtils.toMap())).getReturnCode());
        assertEquals("100", data(await(client.enrolGetStatus()), "state"));

        SdkProfile profile = await(client.configGetProfiles()).getResponse().getSdkProfileList().get(0);
        assertEquals(seaId, profile.getSeaId());
        assertEquals("ACTIVATED", profile.getStatus());
        assertEquals("Perso", profile.getProfileName());
        assertEquals("2", profile.getNbPendingTrs());

        WtaResult sseInfo = await(client.configRetrieveSseInfo(ProfileField.SEA_ID, ProfileField.TERMINAL_NAME,
                ProfileField.SEA_TERMINAL_INFORMATION));
        assertEquals(seaId, data(sseInfo, "seaId"));
        assertEquals("Mon téléphone", data(sseInfo, "terminalName"));
        assertEquals("Android", sseInfo.getResponse().getSeaTerminalInformation().getOsName());
    }

    @Test
    public void checkOtpNeedsTheCodeOfTheActivationToken() {
        await(client.configCheckSdk(PROPERTIES));
        await(client.enrolInitActivation(SdkUtils.toMap()));
        assertEquals("01", await(client.enrolPushActivationData(SdkUtils.toMap("type", "CHECK_OTP",
                "ACTIVATION_CODE", "482913", "JETON_CA", "JETON-41C7"))).getReturnCode());
        assertEquals("00", await(client.enrolPushActivationData(SdkUtils.toMap("type", "CHECK_OTP",
                "ACTIVATION_CODE", "730516", "JETON_CA", "JETON-41C7"))).getReturnCode());
    }

    @Test
    public void cancelActivationDropsTheEnrolment() {
        await(client.configCheckSdk(PROPERTIES));
        await(client.enrolInitActivation(SdkUtils.toMap()));
        assertEquals("00", await(client.enrolCancel()).getReturnCode());
        assertEquals("10", await(client.enrolGetStatus()).getReturnCode());
        assertEquals("10", await(client.enrolPushActivationData(SdkUtils.toMap("type", "SEND_DATA",
                "ACTIVATION_CODE", "482913"))).getReturnCode());
    }

    @Test
    public void pendingTransactionsAreAcceptedOrRefusedOnce() {
        enrol();
        WtaResult pending = await(client.authGetTransactions(SdkUtils.toMap("type", "PENDING")));
        assertEquals(2, pending.getResponse().getSdkTransactionInfosList().size());

        SdkContext context = await(client.authGetContexts(SdkUtils.toMap("transactionId", "TRS000101")))
                .getResponse().getSdkContextList().get(0);
        assertTrue(context.getContext().contains("connexion"));
        assertEquals("OOBA", context.getTransactionType());
        assertEquals("00", await(client.authAccept(SdkUtils.toMap("contextId", context.getContextId()))).getReturnCode());
        WtaResult again = await(client.authRefuse(SdkUtils.toMap("contextId", context.getContextId())));
        assertEquals("08", again.getReturnCode());
        assertTrue(again.hasError());

        String transfer = await(client.authGetContexts(SdkUtils.toMap("transactionId", "TRS000102")))
                .getResponse().getSdkContextList().get(0).getContextId();
        assertEquals("00", await(client.authRefuse(SdkUtils.toMap("contextId", transfer))).getReturnCode());
        assertTrue(await(client.authGetTransactions(SdkUtils.toMap("type", "PENDING")))
                .getResponse().getSdkTransactionInfosList().isEmpty());
    }

    @Test
    public void notifyAndTerminalNameReachTheServer() {
        enrol();
        assertEquals("00", await(client.configNotify(SdkAction.UPDATE_PUSH_ID, "push-token")).getReturnCode());
        assertEquals("00", await(client.configUpdateSseInfo(SdkUtils.toMap("terminalName", "Tablette"))).getReturnCode());
        assertEquals("Tablette", data(await(client.configRetrieveSseInfo(ProfileField.TERMINAL_NAME)), "terminalName"));
        assertEquals("00", await(client.configSetHeaders(SdkUtils.toMap("X-Bank", "CDN"))).getReturnCode());
        assertEquals("00", await(client.configGetProfiles()).getReturnCode());
    }

    @Test
    public void deactivateRemovesTheProfileAndForceIgnoresTheServer() {
        enrol();
        assertEquals("00", await(client.enrolDeactivate(false)).getReturnCode());
        WtaResult none = await(client.configGetProfiles());
        assertEquals("16", none.getReturnCode());
        assertEquals("NO_PROFILES", none.getReturnLabel());

        await(client.configUpdateSseInfo(SdkUtils.toMap("seaId", "SEA999999")));
        assertEquals("16", await(client.enrolDeactivate(false)).getReturnCode());
        assertEquals("00", await(client.enrolDeactivate(true)).getReturnCode());
        assertEquals("10", await(client.enrolDeactivate(false)).getReturnCode());
    }

    @Test
    public void revokedProfileAndNetworkFailureAreErrors() {
        await(client.configCheckSdk(PROPERTIES));
        await(client.configUpdateSseInfo(SdkUtils.toMap("seaId", "SEA900001")));
        WtaResult revoked = await(client.authGetTransactions(SdkUtils.toMap("type", "PENDING")));
        assertEquals("98", revoked.getReturnCode());
        assertTrue(revoked.hasError());

        server.stop();
        WtaResult offline = await(client.configGetProfiles());
        assertEquals("91", offline.getReturnCode());
        assertTrue(offline.hasError());
    }
}
