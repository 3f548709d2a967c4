package com.ixrito.pluginprofilemanagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.pluginprofilemanagement.navigation.ListProfilesCDNController;
import com.ixrito.templateoriginalcdn.LauncherTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import testsupport.AppTestCase;

/**
 * The profiles screen in the running app: the first screen lists the profiles, names a new one
 * and enters it, and, reached again from the profile management's menu entry, switches to another.
 */
public class ProfileScreensTest extends AppTestCase {

    /**
     * Null until a screen is displayed; waitForScreen checks for that.
     */
    private static BaseController top() {
        return BasePlugin.getPluginContext().getDisplayedController();
    }

    private static SharedPreferences store(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getPackageName() + "~" + name, Context.MODE_PRIVATE);
    }

    /** A command by its route, with string parameters, as the bank's pages run them. */
    private static void run(String name, String... keyValues) {
        CommandRequest request = new CommandRequest(ConsumedCommandName.getUnsafeConsumedCommandName(name));
        for (int i = 0; i < keyValues.length; i += 2) {
            request.getParameters().putString(keyValues[i], keyValues[i + 1]);
        }
        awaitAll(BasePlugin.getPluginContext().runCommand(request));
    }

    /** The bank's page confirms the current profile once signed in (the event by its name). */
    private static void confirmCurrentProfile(String id) throws Exception {
        // The event goes by name through core/sendEvent; its handling is asynchronous, so the
        // confirmed flag is polled for.
        run("core/sendEvent", "event", "onProfileConfirmed");
        eventually(() -> "true".equals(store(id).getString("isConfirmedProfile", null)));
    }

    private static RecyclerView grid() {
        return top().getView().findViewById(R.id.fragmentCDNListProfilesRecyclerView);
    }

    /** The names the list shows, once it shows the given number of profiles (and the add cell). */
    private static List<String> listed(int count) throws Exception {
        // The grid holds one cell per profile plus the add cell at the end, so two profiles give
        // three children.
        eventually(() -> top() instanceof ListProfilesCDNController && grid().getChildCount() == count + 1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(((TextView) grid().getChildAt(i).findViewById(R.id.profile_name)).getText().toString());
        }
        return names;
    }

    private static void waitForScreen(String name) throws Exception {
        eventually(() -> {
            // Each poll advances the main looper by a second so that posted navigation gets to
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            return top() != null && name.equals(top().getRequest().getName());
        });
    }

    @Test
    public void listNamesANewProfileThenSwitchesToAnother() throws Exception {
        // two profiles of earlier runs, each confirmed by a sign-in; the last one stays current
        for (String id : new String[] {"0", "1"}) {
            // Ids follow the order of the adds: "Perso" is 0 and "Pro" is 1.
            run("profiles/add", "ProfileName", id.equals("0") ? "Perso" : "Pro");
            run("profiles/switch", "profileId", id);
            confirmCurrentProfile(id);
        }
        // Written before startApp so that the launch finds it already stored.
        RuntimeEnvironment.getApplication().getSharedPreferences("COOKIES_PREF", Context.MODE_PRIVATE).edit()
                .putString("valeur_eu_consent", "11").apply();
        LauncherTest.startApp(false);

        // the first screen lists them; its last cell adds one, named on the next screen
        assertEquals(Arrays.asList("Perso", "Pro"), listed(2));
        // With two profiles, index 2 is the add cell.
        grid().getChildAt(2).performClick();
        waitForScreen("profiles/name");
        ((TextView) top().getView().findViewById(R.id.profile_name_edittext)).setText("Boutique");
        top().getView().findViewById(R.id.profile_name_validate).performClick();
        waitForScreen("dashboard/default");
        // The named profile takes the next id, 2, and becomes current; the current id is kept in
        // the GLOBAL store.
        assertEquals("2", store("GLOBAL").getString("profileId", null));
        assertEquals("Boutique", store("2").getString("ProfileName", null));
        confirmCurrentProfile("2");

        // the menu entry opens the list again; a profile picked there becomes the current one
        BasePlugin.getPluginContext().simulateClickOnMenuItem("profiles_menu_entry_label");
        assertEquals(Arrays.asList("Perso", "Pro", "Boutique"), listed(3));
        // Index 0 is "Perso", so profile 0 becomes current.
        grid().getChildAt(0).performClick();
        waitForScreen("dashboard/default");
        assertEquals("0", store("GLOBAL").getString("profileId", null));
    }
}
