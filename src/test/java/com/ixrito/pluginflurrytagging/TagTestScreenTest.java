/*
 * Starts the main activity with a stored consent value, opens the tagging screen through its menu
 * entry, types an identifier and presses send, then waits until Flurry reports an active session.
 * After each step that posts work to the main thread, the main looper is idled so the queued
 * navigation has run before the next check.
 */
package com.ixrito.pluginflurrytagging;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreengine.ContextHolder;
import com.ixrito.pluginflurrytagging.navigation.TagTestNavigation;
import com.ixrito.templateoriginalcdn.OriginalCDNMainController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import testsupport.AppTestCase;

/**
 * The tag test screen, opened from its main menu entry, sends the tag typed.
 */
public class TagTestScreenTest extends AppTestCase {

    @Test
    public void tagTypedIsSent() throws Exception {
        // Stored before the activity starts so that it is in place when the tag is sent;
        // TaggingTest shows the tag command failing with "10" and succeeding with "11".
        RuntimeEnvironment.getApplication().getSharedPreferences("COOKIES_PREF", Context.MODE_PRIVATE).edit()
                .putString("valeur_eu_consent", "11").apply();
        Robolectric.buildActivity(OriginalCDNMainController.class).setup();
        // Idles the main looper for up to ten simulated seconds, so the start-up work that setup
        // posts has run before the menu is used.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);

        BasePlugin.getPluginContext().simulateClickOnMenuItem("tagging_menu_entry_label");
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        // The top controller after the click is the screen the menu entry opened, and the
        // assertion requires it to be the tag test navigation screen.
        BaseController screen = ContextHolder.getInstance().getTopController();
        assertTrue(screen instanceof TagTestNavigation);

        View view = screen.getView();
        ((EditText) view.findViewById(R.id.tagIdentifierEditText)).setText("TEST_TAG");
        view.findViewById(R.id.sendTagCommandButton).performClick();
        // the tag goes to Flurry, whose session starts for it
        eventually(FlurryAgent::isSessionActive);
    }
}
