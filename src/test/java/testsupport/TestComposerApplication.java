package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;
import com.ixrito.composer.ComposerApplication;
import com.talnora.fpl.ita.secu.bw.client.BlackWhiteAPI;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app's application as the tests start it (robolectric.properties): Robolectric builds it again
 * for each test in one process, so the named Firebase apps, the FileProvider roots and the security
 * client's load (once per process) of the last one are dropped first.
 * Background data is on, as on a phone (Robolectric's default is off).
 */
public class TestComposerApplication extends ComposerApplication {
    @Override
    public void onCreate() {
        // These are cleared before super.onCreate, which sets them up again. A named Firebase app
        // that already exists would make initialisation throw.
        FirebaseApp.clearInstancesForTest();
        clearFileProviderRoots();
        unloadSecurityClient();
        // Set before super.onCreate, so the start sees background data on.
        shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        super.onCreate();
    }

    /** FileProvider keeps each authority's roots in a static cache: this test's files are elsewhere. */
    private static void clearFileProviderRoots() {
        try {
            // The private field names are looked up by reflection. If the library renames them,
            // every test start fails with IllegalStateException.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** BlackWhiteAPI's state is the process's: this test's boot loads and initialises it again. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void unloadSecurityClient() {
        try {
            Field state = BlackWhiteAPI.class.getDeclaredField("internalState");
            state.setAccessible(true);
            // A raw Class is used because the enum's type is only known at run time. NOT_LOADED
            // must be one of its constants.
            state.set(null, Enum.valueOf((Class) state.getType(), "NOT_LOADED"));
            Field initCalled = BlackWhiteAPI.class.getDeclaredField("initCalledOnce");
            initCalled.setAccessible(true);
            initCalled.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
