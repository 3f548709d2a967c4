/*
 * Checks SDK rules end to end by starting an OobServer before each test, writing a properties file
 * that points at its port, initialising the SdkInstance singleton and driving its SdkClient. The
 * order in setUp matters: the file must exist before init, and init must run before getClient.
 * Most tests call enrol() first, which walks the activation calls in the order the server accepts
 * them. Results are read through data(), which looks up one key among the response's data entries.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.AppTestCase.await;

import android.app.Application;

import com.alremex.bfi.wta.protocol.common.SdkDataResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Paths;

import app.net.mapper.SdkUtils;
import app.sdk.model.ProfileField;
import oob.sdk.client.api.SdkInstance;
import result.WtaResult;
import server.oob.OobServer;

/**
 * The SDK's rules that the plug-in's commands don't reach, through SdkClient, against the OOB
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkClientTest {

    /**
     * The name is both the file written into the application's files directory and the argument
     * passed to configCheckSdk, so the two always match.
     */
    private static final String PROPERTIES = "oob_sdk.properties";

    private OobServer server;
    private SdkClient client;

    @Before
    public void setUp() throws IOException {
        // Port 0 is passed rather than a fixed port; the real port is read back through getPort
        // when the server URL is written.
        server = OobServer.start(0, Paths.get(OobServer.DEFAULT_SEED));
        Application application = RuntimeEnvironment.getApplication();
        // The try-with-resources closes the writer, so the content is on disk before init reads
        // the settings.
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

    /**
     * Scans the data entries in order and returns the first entry whose key matches. It returns
     * null when no entry has that key.
     */
    private String data(WtaResult result, String key) {
        for (SdkDataResponse data : result.getResponse().getSdkDataResponseList()) {
            if (key.equals(data.getKey())) {
                return data.getValue();
            }
        }
        return null;
    }

    /**
     * Runs configuration check, init, push of the device data and activate in that sequence,
     * asserting "00" at each step. The seaId comes from the init step's response.
     */
    private String enrol() {
        assertEquals("00", await(client.configCheckSdk(PROPERTIES)).getReturnCode());
        String seaId = data(await(client.enrolInitActivation(SdkUtils.toMap())), "seaId");
        assertEquals("00", await(client.enrolPushActivationData(SdkUtils.toMap("type", "SEND_DATA",
                "DEVICE_NAME", "Mon téléphone", "ACTIVATION_CODE", "482913"))).getReturnCode());
        assertEquals("00", await(client.enrolActivate(SdkUtils.toMap())).getReturnCode());
        return seaId;
    }

    @Test
    public void checkSdkNeedsItsPropertiesFile() {
        WtaResult result = await(client.configCheckSdk("missing.properties"));
        // A missing properties file is reported as code "83" with hasError set.
        assertEquals("83", result.getReturnCode());
        assertTrue(result.hasError());
        // A later call still gets "83", so the failed check leaves the client unconfigured.
        assertEquals("83", await(client.configGetProfiles()).getReturnCode());
    }

    @Test
    public void terminalAndProfileNamesAreKeptByTheServer() {
        enrol();
        assertEquals("00", await(client.configUpdateSseInfo(SdkUtils.toMap("terminalName", "Tablette"))).getReturnCode());
        WtaResult names = await(client.configRetrieveSseInfo(ProfileField.TERMINAL_NAME, ProfileField.PROFILE_NAME));
        assertEquals("Tablette", data(names, "terminalName"));
        // "Particulier" is never sent by the test, so it must come from the server's seeded data.
        assertEquals("Particulier", data(names, "profileName"));
    }

    @Test
    public void deactivateRemovesTheProfileAndForceIgnoresTheServer() {
        enrol();
        assertEquals("00", await(client.enrolDeactivate(false)).getReturnCode());
        WtaResult none = await(client.configGetProfiles());
        assertEquals("16", none.getReturnCode());
        assertEquals("NO_PROFILES", none.getReturnLabel());

        // The return code is not checked here; the call only points the stored seaId at one the
        // server does not know.
        await(client.configUpdateSseInfo(SdkUtils.toMap("seaId", "SEA999999")));
        assertEquals("16", await(client.enrolDeactivate(false)).getReturnCode());
        // With force set, deactivation returns "00" even though the non-forced call just before
        // returned "16" for the same seaId.
        assertEquals("00", await(client.enrolDeactivate(true)).getReturnCode());
        // After the forced deactivation, a further non-forced call gets "10" rather than "16".
        assertEquals("10", await(client.enrolDeactivate(false)).getReturnCode());
    }
}
