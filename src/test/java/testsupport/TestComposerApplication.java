package testsupport;

import com.google.firebase.FirebaseApp;
import com.ixrito.composer.ComposerApplication;

/**
 * The app's application as the tests start it (robolectric.properties): Robolectric builds it again
 * for each test in one process, so the named Firebase apps of the last one are dropped first.
 */
public class TestComposerApplication extends ComposerApplication {
    @Override
    public void onCreate() {
        FirebaseApp.clearInstancesForTest();
        super.onCreate();
    }
}
