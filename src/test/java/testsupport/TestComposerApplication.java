package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.firebase.FirebaseApp;
import com.ixrito.composer.ComposerApplication;

/**
 * The app's application as the tests start it (robolectric.properties): Robolectric builds it again
 * for each test in one process, so the named Firebase apps of the last one are dropped first.
 * Background data is on, as on a phone (Robolectric's default is off).
 */
public class TestComposerApplication extends ComposerApplication {
    @Override
    public void onCreate() {
        FirebaseApp.clearInstancesForTest();
        shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        super.onCreate();
    }
}
