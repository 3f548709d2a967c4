/*
 * Checks the isolated service's mount scan by writing a mounts file into a temporary folder and
 * pointing the service at it through the intent extra. isMagiskPresent boots the library, writes
 * the file, replaces the first of TRCUtils's strings with a path pattern, binds the service and
 * calls it through its AIDL stub. The status is then stored with setMres and read back through
 * getCompromises. Two marker lines give DETECTED, a single one gives NOT_DETECTED, and a service
 * bound without the strings gives ERROR.
 */
package com.talnora.fpl.ita.secu.bw.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Intent;
import android.os.Process;

import com.talnora.fpl.ita.secu.bw.client.exceptions.NoCompromisesException;
import com.talnora.fpl.ita.secu.bw.client.services.IsolatedService;
import com.talnora.fpl.ita.secu.bw.client.trc.TRCUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * IsolatedService reads the mounts file and reports Magisk Hide; after the boot's load, the API
 * reports it as a compromise.
 */
@RunWith(RobolectricTestRunner.class)
public class IsolatedServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private int isMagiskPresent(String mounts) throws Exception {
        BlackWhiteLoaderTest.bootAndInit();
        // The file carries this process's pid because the pattern set below has %d in its place;
        // the test relies on the service filling in its own pid to reach this file.
        Files.write(new File(folder.getRoot(), "mounts-" + Process.myPid()).toPath(), mounts.getBytes());
        String[] strings = TRCUtils.getIsolatedServiceStrings();
        // Only the first string is replaced; the others keep TRCUtils's values.
        strings[0] = folder.getRoot() + "/mounts-%d";
        Intent intent = new Intent().putExtra("isolatedServiceStrings", strings);
        IsolatedService service = Robolectric.buildService(IsolatedService.class, intent).create().get();
        // Calls through the AIDL stub as a client would; since the binder is local, asInterface
        // returns it directly without marshalling.
        return IIsolatedService.Stub.asInterface(service.onBind(intent)).isMagiskPresent();
    }

    @Test
    public void magiskMountsAreDetectedAndReportedAsACompromise() throws Exception {
        // Of these three lines, the first has no marker path and the second and third each have
        // one, which is enough for DETECTED.
        int status = isMagiskPresent("tmpfs /sbin tmpfs rw 0 0\n"
                + "/dev/block/a /sbin/.magisk/mirror/system ext4 ro 0 0\n"
                + "/dev/block/b /sbin/.core/img ext4 rw 0 0\n");
        assertEquals(TRCUtils.BW_RANDOM_GENERATOR__MAGISK_HIDE_STATUS__DETECTED, status);

        // setMres stores the status where getCompromises reads it, so the report holds exactly the
        // DETECTED code.
        TRCUtils.setMres(status);
        assertArrayEquals(new int[] {TRCUtils.BW_RANDOM_GENERATOR__MAGISK_HIDE_STATUS__DETECTED}, BlackWhiteAPI.getCompromises());
    }

    @Test
    public void aSingleMatchOrMissingStringsAreNoDetection() throws Exception {
        int status = isMagiskPresent("/dev/block/a /sbin/.core ext4 ro 0 0\n/dev/block/b /system ext4 ro 0 0\n");
        assertEquals(TRCUtils.BW_RANDOM_GENERATOR__MAGISK_HIDE_STATUS__NOT_DETECTED, status);
        TRCUtils.setMres(status);
        // A NOT_DETECTED status leaves no compromises, and getCompromises signals that by throwing
        // instead of returning an empty array.
        assertThrows(NoCompromisesException.class, BlackWhiteAPI::getCompromises);

        // Built without an intent, so there is no strings extra and the service answers ERROR.
        IsolatedService service = Robolectric.buildService(IsolatedService.class).create().get();
        assertEquals(TRCUtils.BW_RANDOM_GENERATOR__MAGISK_HIDE_STATUS__ERROR,
                IIsolatedService.Stub.asInterface(service.onBind(new Intent())).isMagiskPresent());
    }
}
