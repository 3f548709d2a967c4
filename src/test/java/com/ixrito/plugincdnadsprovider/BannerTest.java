/*
 * Tests the ad provider command named in the app's settings against a local stub bank server. A
 * stored market preference yields its banner. A 503 from the banner route surfaces as an error
 * carrying the HTTP status. An empty content list yields a successful result without banner
 * fields. Each test starts its own server, and the @After method stops it.
 */
package com.ixrito.plugincdnadsprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.stubs.bankserver.BankServer;

import org.junit.After;
import org.junit.Test;

import retrofit.RetrofitError;
import testsupport.AppTestCase;

/**
 * The bank's own banner, asked for as the app's ad views ask for it (the "adProviderCommand" of
 * the app's settings).
 */
public class BannerTest extends AppTestCase {

    /**
     * Set by each test; stopBank expects it to have been started.
     */
    private BankServer bank;

    @After
    public void stopBank() {
        bank.stop();
    }

    @Test
    public void bannerOfTheCustomersMarketIsServed() throws Exception {
        bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        Bundle market = new Bundle();
        market.putString("marche", "01");
        // Stores the customer's market in the current profile; the banner request that follows is
        // expected to use it.
        CommandRequest savePreference = new CommandRequest(ConsumedCommandName.getUnsafeConsumedCommandName("currentProfile/preferences/set"));
        savePreference.getParameters().putBundle("entries", market);
        await(BasePlugin.getPluginContext().runCommand(savePreference));

        // The command comes from the app's settings, so this also checks that adProviderCommand is
        // configured. A null would fail with a NullPointerException.
        CommandRequest request = BasePlugin.getPluginContext().getAdProviderCommandRequest();
        // The ad area the banner is requested for.
        request.getParameters().putString("adAreaIdentifier", "dashboard");
        ActionResult banner = await(BasePlugin.getPluginContext().runCommand(request));

        assertEquals(ActionResult.ActionResultState.SUCCEED, banner.getState());
        assertEquals("Simulez votre prêt immobilier", banner.getData().getString("text"));
        assertEquals("cdnCredits", banner.getData().getString("idMenu"));
        assertEquals("interne", banner.getData().getString("urlTarget"));
    }

    @Test
    public void bannerRefusedByTheBankEndsInError() throws Exception {
        bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        // Overrides the banner route so that the server answers 503 with a text body.
        bank.route("/sites-api/data/json/contents/type/nativeBanner/", call -> call.reply(503, "text/plain", "Service indisponible"));

        CommandRequest request = BasePlugin.getPluginContext().getAdProviderCommandRequest();
        request.getParameters().putString("adAreaIdentifier", "dashboard");
        try {
            await(BasePlugin.getPluginContext().runCommand(request));
            fail();
        } catch (AssertionError e) {
            assertEquals(503, ((RetrofitError) e.getCause()).getResponse().getStatus());
        }
    }

    @Test
    public void noBannerAtTheBankGivesAResultWithoutBanner() throws Exception {
        bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        // The server answers with an empty content list.
        bank.route("/sites-api/data/json/contents/type/nativeBanner/", call -> call.reply(200, "application/json", "{\"content\": []}"));

        CommandRequest request = BasePlugin.getPluginContext().getAdProviderCommandRequest();
        request.getParameters().putString("adAreaIdentifier", "dashboard");
        ActionResult result = await(BasePlugin.getPluginContext().runCommand(request));

        assertEquals(ActionResult.ActionResultState.SUCCEED, result.getState());
        // With no banner, the result is still SUCCEED and the banner fields are absent.
        assertNull(result.getData().getString("imageData"));
        assertNull(result.getData().getString("text"));
    }
}
