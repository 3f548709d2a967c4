/*
 * Drives the library's boot sequence under Robolectric and checks the API's guards before loading.
 * bootAndInit sends the boot broadcast and idles the main looper so the manifest's receiver
 * schedules a job. It then starts that job's service by hand and calls init; the other test
 * classes reuse it in their setup. The remaining tests check that the job declines to load without
 * the boot permission, and that the entry points tried throw before load or init.
 */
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
import android.app.job.JobService;
import android.content.Intent;
import android.os.Looper;

import com.talnora.fpl.ita.secu.bw.client.exceptions.NotInitializedBlackWhiteAPIException;
import com.talnora.fpl.ita.secu.bw.client.exceptions.NotLoadedBlackWhiteAPIException;
import com.talnora.fpl.ita.secu.bw.client.services.BlackWhiteLoaderJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Boot: the manifest's receiver schedules the loader job, the job loads BlackWhiteAPI's native
 * library (here its stand-in, stubs/app/nativecore), then a caller initialises the API.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackWhiteLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The device's boot: BOOT_COMPLETED reaches the manifest's receiver, the system runs the job it
     * schedules (the loader), then the caller's init.
     */
    static void bootAndInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without this grant the job declines to load, as the second test shows, so the grant must
        // come before the broadcast for the load to happen.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Robolectric holds broadcasts on the paused main looper, so idling it runs the receiver
        // before the pending job is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Looks up job id 0, so the receiver must schedule the loader under that id; otherwise job
        // is null and the next line throws a NullPointerException.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(0);
        // Robolectric's scheduler never runs the job itself. The service class named in the
        // JobInfo is built and onStartJob is called by hand with null parameters, and the library
        // load happens on this call.
        Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get().onStartJob(null);
        // init needs the load above; called without it, init throws
        // NotLoadedBlackWhiteAPIException, as the last test checks.
        BlackWhiteAPI.init(app);
    }

    @Test
    public void bootLoadsTheLibraryForTheCallersInit() throws Exception {
        bootAndInit();

        assertTrue(BlackWhiteAPI.isInitialized());
        assertEquals(BuildConfig.VERSION_NAME, BlackWhiteAPI.getVersion());
    }

    @Test
    public void withoutTheBootPermissionTheJobDoesNotLoad() {
        BlackWhiteLoaderJobService job = Robolectric.buildService(BlackWhiteLoaderJobService.class).create().get();

        // No permission is granted in this test, so onStartJob returns false and nothing is
        // loaded.
        assertFalse(job.onStartJob(null));
        assertFalse(BlackWhiteAPI.isLoaded());
    }

    @Test
    public void callsBeforeLoadAndInitAreRefused() {
        // With nothing loaded, init, getVersion and getCompromises throw NotLoaded, while the
        // crypto instance and the TRC scan throw NotInitialized.
        assertThrows(NotLoadedBlackWhiteAPIException.class, () -> BlackWhiteAPI.init(app));
        assertThrows(NotLoadedBlackWhiteAPIException.class, BlackWhiteAPI::getVersion);
        assertThrows(NotLoadedBlackWhiteAPIException.class, BlackWhiteAPI::getCompromises);
        assertThrows(NotInitializedBlackWhiteAPIException.class, BlackWhiteAPI::getCryptoInstance);
        assertThrows(NotInitializedBlackWhiteAPIException.class, () -> TRCAPI.instance.doScan());
    }
}
