package com.ixrito.pluginnotificationscdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.stubs.bankserver.BankServer;

import org.junit.After;
import org.junit.Test;

import java.util.List;

import testsupport.AppTestCase;

/**
 * The in-app pop-ups: loaded from the bank at the app's start, shown on the events they are bound
 * to.
 */
public class InAppNotificationsTest extends AppTestCase {

    private BankServer bank;

    @After
    public void stopBank() {
        bank.stop();
    }

    private static List<ActionResult> trigger(String event) {
        CommandRequest request = new CommandRequest(NotificationsCdnPlugin.getExposedCommand("TriggerNotificationEventCommand"));
        request.getParameters().putString("event", event);
        return awaitAll(BasePlugin.getPluginContext().runCommand(request));
    }

    @Test
    public void popUpLoadedAtStartIsTriggeredByItsEvents() throws Exception {
        bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        BasePlugin.getPluginContext().sendEvent(EventType.ON_START.getEvent());
        // the pop-up arrives in the background: until then no pop-up answers
        eventually(() -> !trigger("FOREGROUND").isEmpty());
        // loaded, but not bound to the app coming to the foreground
        assertFalse(trigger("FOREGROUND").get(0).getData().getBoolean("blocking"));

        ActionResult open = trigger("OPEN").get(0);
        assertEquals(ActionResult.ActionResultState.SUCCEED, open.getState());
        assertTrue(open.getData().getBoolean("blocking"));
    }
}
