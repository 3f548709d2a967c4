package com.teldatec.cdn.activity.etranger;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;
import com.ixrito.pluginocitofeatures.navigation.TeldatecController;
import com.ixrito.stubs.bankserver.BankServer;
import com.ixrito.templateoriginalcdn.LauncherTest;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.ContentActivity;
import com.teldatec.cdn.activity.etranger.bean.BCE;
import com.teldatec.cdn.activity.etranger.bean.Convertisseur;
import com.teldatec.cdn.activity.singleton.NorplusSingleton;
import com.teldatec.cdn.activity.singleton.TelephoneAssistanceSingleton;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import testsupport.AppTestCase;

/**
 * The travel screens and the club as a user reaches them: the app started and signed in, the
 * shipped main menu, its entry opening the older app's shell (TeldatecController, then
 * ContentActivity and its content).
 */
public final class TravelApp {

    private TravelApp() {
    }

    /**
     * Starts the app on a fresh process's state: Robolectric runs every test in one process, so
     * the singletons that a new start builds again from the profile's files (rates and countries,
     * converter, assistance numbers, club configuration) are dropped first. The main menu is the
     * one shipped with the app (loaded while the bank's stand-in is not running).
     */
    public static void start() throws Exception {
        // Each field is set to null so that the next start builds it again. The names must match
        // the classes' own fields.
        drop(BCE.class, "instance");
        drop(Convertisseur.class, "instance");
        drop(TelephoneAssistanceSingleton.class, "_instance");
        drop(NorplusSingleton.class, "instance");
        LauncherTest.startApp(true);
        // The menu refresh completes before the screens are idled.
        AppTestCase.await(BasePlugin.getPluginContext().refreshMainMenu());
        LauncherTest.idle();
        // the first start in a process loads much: the first screen may come later
        waitFor(() -> LauncherTest.top() != null);
    }

    /**
     * This fails with NoSuchFieldException if the class no longer declares that field.
     */
    private static void drop(Class<?> singleton, String field) throws Exception {
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The bank's stand-in on its port, with its data file changed by the given edit. */
    public static BankServer bank(Consumer<JsonObject> edit) throws Exception {
        // The default data file is read as UTF-8 JSON. The edit changes it in memory and leaves
        // the file itself as it is.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File(BankServer.DEFAULT_DATA).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(data);
        // Each call writes its own temporary copy, removed when the JVM exits.
        File file = File.createTempFile("bank-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // It uses the same fixed port as the default bank, so only one can run at a time.
        return new BankServer(BankServer.DEFAULT_PORT, file.getPath()).start();
    }

    /** Clicks the main menu's entry and gives the shell it opens. */
    public static ContentActivity openMenu(String identifier) throws Exception {
        BasePlugin.getPluginContext().simulateClickOnMenuItem(identifier, new Bundle());
        LauncherTest.idle();
        // The shell is a child of the controller that the menu entry pushes.
        waitFor(() -> LauncherTest.top() instanceof TeldatecController);
        BaseController top = LauncherTest.top();
        return (ContentActivity) top.getChildFragmentManager().findFragmentById(R.id.teldatecContent);
    }

    /** The content the shell shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T content(ContentActivity shell) {
        // Idling first commits pending fragment transactions. Otherwise the page from before the
        // last navigation may be returned.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) shell.getParentFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        AppTestCase.eventually(condition);
    }

    /** Writes the current profile's preferences, as the profile web services do. */
    public static void preferences(String... keyValues) {
        Bundle entries = new Bundle();
        // Keys and values alternate. An odd count reads past the array on its last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            entries.putString(keyValues[i], keyValues[i + 1]);
        }
        CommandRequest request = new CommandRequest(TeldatecFeaturesPlugin.getConsumedCommand("CurrentProfilePreferencesSetCommand"));
        request.getParameters().putBundle("entries", entries);
        AppTestCase.await(BasePlugin.getPluginContext().runCommand(request));
    }
}
