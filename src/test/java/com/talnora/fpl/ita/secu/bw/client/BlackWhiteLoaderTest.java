package com.talnora.fpl.ita.secu.bw.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.getkeepsafe.relinker.MissingLibraryException;
import com.talnora.fpl.ita.secu.bw.client.exceptions.NotInitializedBlackWhiteAPIException;
import com.talnora.fpl.ita.secu.bw.client.exceptions.NotLoadedBlackWhiteAPIException;
import com.talnora.fpl.ita.secu.bw.client.receivers.BlackWhiteBroadcastReceiver;
import com.talnora.fpl.ita.secu.bw.client.services.BlackWhiteLoaderJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Boot: the receiver schedules the loader job, the job loads BlackWhiteAPI. The native library is
 * a device's part, so here ReLinker finds none and the API stays not loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackWhiteLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootSchedulesTheJobThatLoadsTheLibrary() {
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED);

        new BlackWhiteBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(BlackWhiteLoaderJobService.class.getName(), jobs.get(0).getService().getClassName());
        BlackWhiteLoaderJobService job = Robolectric.buildService(BlackWhiteLoaderJobService.class).create().get();
        MissingLibraryException e = assertThrows(MissingLibraryException.class, () -> job.onStartJob(null));
        assertTrue(e.getMessage().contains("libbw-api-client-android.so"));
        assertFalse(BlackWhiteAPI.isLoaded());
    }

    @Test
    public void withoutTheBootPermissionTheJobDoesNotLoad() {
        BlackWhiteLoaderJobService job = Robolectric.buildService(BlackWhiteLoaderJobService.class).create().get();

        assertTrue(job.onStartJob(null));
        assertFalse(BlackWhiteAPI.isLoaded());
    }

    @Test
    public void callsBeforeLoadAndInitAreRefused() {
        assertThrows(NotLoadedBlackWhiteAPIException.class, () -> BlackWhiteAPI.init(app));
        assertThrows(NotLoadedBlackWhiteAPIException.class, BlackWhiteAPI::getVersion);
        assertThrows(NotLoadedBlackWhiteAPIException.class, BlackWhiteAPI::getCompromises);
        assertThrows(NotInitializedBlackWhiteAPIException.class, BlackWhiteAPI::getCryptoInstance);
        assertThrows(NotInitializedBlackWhiteAPIException.class, () -> TRCAPI.instance.doScan());
    }
}
