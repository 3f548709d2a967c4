package com.ixrito.composer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.templateoriginalcdn.LauncherTest;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;


/**
 * Starts the phone app as its users do: Robolectric creates the application, which registers the
 * plug-ins and the template with the engine, then the launcher Activity (the manifest's MAIN /
 * LAUNCHER one); once the splash screen is over, prints what the screen shows and the main menu.
 * Robolectric boots its sandbox only through its JUnit runner, so main() runs this class with
 * JUnitCore. Run: mvn -q test-compile exec:exec@run-app
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Launch.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println("app run " + (r.wasSuccessful() ? "OK" : "FAILED"));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void startApp() throws ClassNotFoundException {
        // The launcher is found through the manifest rather than named here. setPackage limits the
        // lookup to the app's own activities, and with no MAIN/LAUNCHER entry resolveActivity
        // returns null and the test fails on it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name;
        // The Activity gets the launcher intent, as it does when started from the home screen.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        System.out.println("started " + name);
        // the splash plays its animation and waits (meanwhile the menu loads and the start sets up
        // the profiles),
        // then the first screen shows
        LauncherTest.awaitTheStart(true);
        // Ten seconds of main-looper time runs the posts still delayed after the start, before the
        // screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        dump(activity.getWindow().getDecorView(), "");
        // the screen shown, by its route (a web page shows once loaded, which the host here does not do)
        BaseController screen = BasePlugin.getPluginContext().getDisplayedController();
        // A request without a headerTitle prints an empty title.
        System.out.println("screen: " + (screen == null ? "none"
                : screen.getRequest().getName() + " \"" + screen.getRequest().getParameters().getString("headerTitle", "") + "\""));
        // a pop-up above it (the bank's in-app messages, a blocking one holds the first screen back)
        Dialog popup = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog already dismissed, so only a showing one is printed.
        if (popup != null && popup.isShowing()) {
            System.out.println("pop-up:");
            dump(popup.getWindow().getDecorView(), "  ");
        }
        System.out.println("main menu:");
        for (MenuEntry entry : BaseTemplate.getApplicationContext().getMainMenuEntries()) {
            // Hidden entries are left out, as the menu itself does not show them.
            if (!entry.isHidden()) {
                System.out.println("  " + entry.getLabel());
            }
        }
    }

    /** The shown views, with their texts and the tabs' titles. */
    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        // A TabLayout's child views are not walked. Its tabs are printed by their titles instead,
        // each index below getTabCount having a tab.
        if (v instanceof TabLayout) {
            TabLayout tabs = (TabLayout) v;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println(indent + "  tab \"" + tabs.getTabAt(i).getText() + "\"");
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
