/*
 * Builds a copy of the bank's contents file with its pop-up made blocking, serves it from a
 * BankServer, starts the main activity and sends the start event so the pop-ups are loaded.
 * trigger runs the notification event command and collects every result it emits; the test polls
 * it until the pop-up has arrived. It then opens a menu the pop-up is bound to and checks the
 * dialog text, that no navigation happened, and that the dialog's positive button starts a store
 * intent. The server held in the field is stopped after each test.
 */
package com.ixrito.pluginnotificationscdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.stubs.bankserver.BankServer;
import com.ixrito.templateoriginalcdn.OriginalCDNMainController;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import testsupport.AppTestCase;

/**
 * The in-app pop-ups: loaded from the bank at the app's start, shown on the events they are bound
 * to.
 */
public class InAppNotificationsTest extends AppTestCase {

    /**
     * The path is relative to the test run's working directory; the file is read as text and
     * copied, and never changed in place.
     */
    private static final String CONTENTS_DATA = "stubs/com/ixrito/stubs/bankserver/contents-data.json";

    /**
     * Assigned by the test before the app starts and stopped in stopBank after it, so the port is
     * free for the next test.
     */
    private BankServer bank;

    @After
    public void stopBank() {
        bank.stop();
    }

    private static List<ActionResult> trigger(String event) {
        CommandRequest request = new CommandRequest(NotificationsCdnPlugin.getExposedCommand("TriggerNotificationEventCommand"));
        request.getParameters().putString("event", event);
        // awaitAll gathers all the results the command emits; the test treats an empty list as
        // nothing yet loaded for the event.
        return awaitAll(BasePlugin.getPluginContext().runCommand(request));
    }

    @Test
    public void blockingPopUpStopsTheNavigationItIsBoundTo() throws Exception {
        // the bank's update pop-up, made blocking
        String contents = new String(Files.readAllBytes(Paths.get(CONTENTS_DATA)), StandardCharsets.UTF_8);
        File blocking = File.createTempFile("contents-data", ".json");
        blocking.deleteOnExit();
        // replaceFirst changes only the first "notificationType": "false" entry, and the spacing
        // must match the file exactly for the replacement to happen.
        Files.write(blocking.toPath(), contents.replaceFirst("\"notificationType\": \"false\"", "\"notificationType\": \"true\"")
                .getBytes(StandardCharsets.UTF_8));
        // The third argument points the server at the modified contents file, and the default data
        // is kept for everything else.
        bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA, blocking.getPath()).start();
        Robolectric.buildActivity(OriginalCDNMainController.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        // The start event is sent explicitly after setup, and the pop-ups are loaded in reaction
        // to it.
        BasePlugin.getPluginContext().sendEvent(EventType.ON_START.getEvent());
        // the pop-up arrives in the background; it is not bound to the app coming to the foreground
        eventually(() -> !trigger("FOREGROUND").isEmpty());
        // For FOREGROUND the result reports blocking as false, because the pop-up is bound to
        // another event.
        assertFalse(trigger("FOREGROUND").get(0).getData().getBoolean("blocking"));
        // The displayed controller is captured as a string so that it can be compared after the
        // click; an unchanged value shows that the navigation was held back.
        String before = String.valueOf(BasePlugin.getPluginContext().getDisplayedController());

        // opening the accounts is bound to it: the pop-up shows and the accounts do not open
        BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnAccounts");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog popUp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Une nouvelle version de l'application est disponible.",
                ((TextView) popUp.findViewById(android.R.id.message)).getText().toString());
        assertEquals(before, String.valueOf(BasePlugin.getPluginContext().getDisplayedController()));

        // its button opens the store
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        popUp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, because a local
        // variable captured by a lambda must be effectively final.
        eventually(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertTrue(started[0].getDataString().contains("play.google.com"));
    }
}
