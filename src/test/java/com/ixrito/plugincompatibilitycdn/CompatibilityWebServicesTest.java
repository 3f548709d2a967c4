/*
 * Calls the older pages' web service actions for a customer who is signed in to a stub bank
 * server. Before each test, the stub is started and a session cookie is set for the stub's URL;
 * after each test, the stub is stopped. wsCep returns the adviser's profile. wsNotif stores a
 * badge count in the current profile's memory, which is then read back.
 */
package com.ixrito.plugincompatibilitycdn;

import static org.junit.Assert.assertEquals;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.cookies.CookieStore;
import com.ixrito.composer.coreapi.helpers.CookieHelper;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.stubs.bankserver.BankServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.HttpCookie;

import testsupport.AppTestCase;

/**
 * The older pages' web service actions (wsCep, wsNotif), for a signed-in customer.
 */
public class CompatibilityWebServicesTest extends AppTestCase {

    private BankServer bank;

    @Before
    public void signIn() throws Exception {
        bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        CookieStore.getInstance();
        // The session id from the stub becomes the GDASESSID cookie that the web service calls
        // need.
        CookieHelper.addWebviewCookie(new HttpCookie("GDASESSID", bank.openSession("12345678")), bank.baseUrl());
    }

    @After
    public void stopBank() {
        bank.stop();
    }

    private static ActionResult run(String key) {
        return await(BasePlugin.getPluginContext().runCommand(new CommandRequest(CompatibilityCDNPlugin.getExposedCommand(key))));
    }

    @Test
    public void wsCepGivesTheAdviser() {
        // The adviser's name comes back in a nested cepProfile Bundle.
        assertEquals("Martin", run("WsCepCommand").getData().getBundle("cepProfile").getString("cepNom"));
    }

    @Test
    public void wsNotifCountsTheTransfersToValidate() throws Exception {
        // The command's result is not inspected; its effect is the badge count it stores.
        run("WsNotifCommand");
        CommandRequest memory = new CommandRequest(ConsumedCommandName.getUnsafeConsumedCommandName("currentProfile/memory/get"));
        memory.getParameters().putString("key", "cdnTransferToValidate_menu_entry_badge_count");
        // The count shows up in memory after the command returns, so it is polled until it reads
        // 2.
        eventually(() -> "2".equals(await(BasePlugin.getPluginContext().runCommand(memory)).getData().getString("value")));
    }
}
