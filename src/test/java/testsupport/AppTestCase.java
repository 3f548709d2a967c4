package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.event.OnEventListener;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreengine.ContextHolder;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Subscriber;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Base of the tests that run through the engine as the app joins its plug-ins: Robolectric builds
 * the app's application (testsupport.TestComposerApplication), which registers the plug-ins and
 * the template.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Subscribes and waits for the first value, idling the main looper meanwhile (commands that
     * run on a worker thread deliver on the main thread). An error is rethrown.
     */
    public static <T> T await(Observable<T> observable) {
        // take(1) ends the wait at the first value, so a source that never completes still
        // returns. Completing with no value fails the test.
        List<T> values = awaitAll(observable.take(1));
        if (values.isEmpty()) {
            throw new AssertionError("completed without a value");
        }
        return values.get(0);
    }

    /**
     * Waits (at most 30 s) until the condition holds, idling the main looper meanwhile: for what
     * a command starts and does not wait for (a preference saved on the side, ...).
     */
    public static void eventually(Callable<Boolean> condition) throws Exception {
        // The deadline is read on every pass, so a condition that keeps throwing or stays false
        // ends in an AssertionError after 30 s.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met within 30 s");
            }
            // Idle before sleeping, so that results posted to the main looper by worker threads
            // get delivered and can make the condition true.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Subscribes and waits for completion (at most 30 s), idling the main looper meanwhile, and
     * gives every value. An error is rethrown.
     */
    public static <T> List<T> awaitAll(Observable<T> observable) {
        final List<T> values = new ArrayList<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        final AtomicBoolean done = new AtomicBoolean();
        observable.subscribe(new Subscriber<T>() {
            @Override
            public void onCompleted() {
                done.set(true);
            }

            @Override
            public void onError(Throwable e) {
                error.set(e);
                done.set(true);
            }

            @Override
            public void onNext(T t) {
                // onNext may arrive on a worker thread while the test thread waits.
                synchronized (values) {
                    values.add(t);
                }
            }
        });
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!done.get() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The 5 ms sleep lets worker threads run between two idles of the main looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt flag is kept for the caller. The wait then ends, and it fails as a
                // timeout unless completion already came.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // An error is reported ahead of a timeout.
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        if (!done.get()) {
            throw new AssertionError("no completion within 30 s");
        }
        return values;
    }

    /**
     * The setting debugMode on for the template and the local menu, as in composer_settings.json:
     * before the app's start, which then shows the debug menu in its drawer.
     */
    public static void debugMode() throws JSONException {
        // Reached by reflection. The keys toc and plc must both hold a config object, or a
        // JSONException is thrown.
        JSONObject settings = ReflectionHelpers.callInstanceMethod(ContextHolder.getInstance(), "getSettings");
        settings.getJSONObject("toc").getJSONObject("config").put("debugMode", "true");
        settings.getJSONObject("plc").getJSONObject("config").put("debugMode", "true");
    }

    /** Runs a profile command (add, switch, ...) by its key with the given parameters, and waits for it. */
    public static void runProfile(String command, Bundle parameters) {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getExposedCommand(command));
        request.getParameters().putAll(parameters);
        // Waits only for the first result. Work the command starts without waiting for needs
        // eventually().
        await(BasePlugin.getPluginContext().runCommand(request));
    }

    /**
     * Gives the next profile switch's event (ON_PROFILE_CHANGED) once the plug-ins have it: a switch (the start's
     * too) sends it after its result, from a thread of its own, and the web view plug-in drops the session cookie
     * on it, which a sign-in before it would lose. To be called before the switch.
     */
    public static Observable<Event> profileChange() {
        return nextEvent(EventType.ON_PROFILE_CHANGED);
    }

    /** Gives the next event of the given type once the plug-ins have it. To be called before what sends it. */
    public static Observable<Event> nextEvent(EventType type) {
        // Replay keeps an event sent before anyone subscribes. Serialized because events may come
        // from several threads.
        Subject<Event, Event> changed = ReplaySubject.<Event>create().toSerialized();
        List<OnEventListener> listeners = ReflectionHelpers.getField(ContextHolder.getInstance(), "mListeners");
        synchronized (listeners) {
            // after the plug-ins, which the engine tells one after the other
            listeners.add(event -> {
                if (event.getType() == type) {
                    changed.onNext(event);
                }
            });
        }
        return changed;
    }

    /** Adds a profile under the given name and switches to the given profile id, as the profile screens do. */
    public static void addAndSwitchToProfile(String name, int id) {
        Bundle profile = new Bundle();
        profile.putString("ProfileName", name);
        runProfile("AddProfilesCommand", profile);
        Bundle switchTo = new Bundle();
        switchTo.putString("profileId", String.valueOf(id));
        switchTo.putBoolean("saveCookies", false);
        // Registered before the switch, so its event cannot be missed.
        Observable<Event> changed = profileChange();
        runProfile("SwitchProfilesCommand", switchTo);
        await(changed);
    }
}
