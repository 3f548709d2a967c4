package com.ixrito.cdn.mc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrito.cdn.mc.activity.MainActivity;
import com.ixrito.cdn.mc.fragment.LaunchFragment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;


/**
 * Starts the watch app outside mvn test: Robolectric boots its sandbox only through its JUnit runner,
 * so main() runs this class with JUnitCore. It starts the phone side first (the bank web services
 * stand-in, the phone's profile as a sign-in leaves it, and WatchService as Play services creates
 * it), then builds the watch's MainActivity, lets it wait for the phone as long as its launch screen
 * does, and prints what the screen shows. Run:
 *   mvn -q test-compile exec:exec@run-watch
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLaunch {

    /**
     * The exit status follows the JUnit result, so the exec step fails with the run. The traces
     * are printed here because JUnitCore.runClasses reports nothing by itself.
     */
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(WatchLaunch.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println("watch run " + (r.wasSuccessful() ? "OK" : "FAILED"));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void startWatch() throws Exception {
        PhoneSide phone = new PhoneSide();
        try {
            phone.addProfile().signIn().startWatchService();
            showWatch();
        } finally {
            // The phone side is stopped even when the watch part throws, so nothing it started
            // outlives the run.
            phone.stop();
        }
    }

    private static void showWatch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + activity.getClass().getName());
        // This waits in 10 ms steps until the launch container exists and is hidden, or for at
        // most LAUNCH_TIMEOUT_MILLIS of screen time. A timeout of T ms gives at most T/10 + 1
        // steps.
        for (long waited = 0; waited <= LaunchFragment.LAUNCH_TIMEOUT_MILLIS
                && (activity.launchContainer == null || activity.launchContainer.isShown()); waited += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // the phone side answers on its own threads: the screen's clock keeps to real time
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is kept and the loop goes on, so the wait still ends by the
                // timeout.
                Thread.currentThread().interrupt();
            }
        }
        dump(activity.getWindow().getDecorView(), "");
    }

    private static void dump(View v, String indent) {
        // INVISIBLE and GONE views are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
