/*
 * Checks the bank plugin's context commands: the user agent it builds, the OOB request headers
 * that carry that user agent, and the version cookie that the start event gives to the web view.
 */
package com.ixrito.pluginbankcdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.CookieManager;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import org.junit.Test;

import java.util.Map;

import testsupport.AppTestCase;

public class BankContextCommandsTest extends AppTestCase {

    private static ActionResult run(String command) {
        return await(BasePlugin.getPluginContext().runCommand(new CommandRequest(BankCdnPlugin.getExposedCommand(command))));
    }

    @Test
    public void userAgentNamesTheMarketAndTheDevice() {
        String ua = run("GetCDNUserAgentCommand").getData().getString("ua");

        // The pattern expects the app name, a version without spaces, then device details, the
        // Android version and a locale such as fr_FR, all in parentheses.
        assertTrue(ua, ua.matches("L'Appli-OOB-CDN-PRO-MOB/[^ ]+ \\(.+; Android .+; [a-z]{2}_[A-Z]{2}\\)"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void oobHeadersCarryTheUserAgent() {
        // The headers come back as a serialized map from header name to value.
        Map<String, String> headers = (Map<String, String>) run("BankContextGetOobHeadersCommand").getData().getSerializable("headers");

        assertEquals(run("GetCDNUserAgentCommand").getData().getString("ua"), headers.get("User-Agent"));
        assertEquals("application/x-www-form-urlencoded", headers.get("Content-Type"));
    }

    @Test
    public void startGivesTheWebViewTheVersionCookie() {
        // Only the start event is sent; the cookie check below relies on its handling.
        BasePlugin.getPluginContext().sendEvent(EventType.ON_START.getEvent());

        String cookie = CookieManager.getInstance().getCookie("http://127.0.0.1:18080");
        // Uri.encode leaves the slash unencoded, so the cookie holds the user agent with its
        // slashes intact.
        assertTrue(cookie, cookie.contains("Version-Appli=" + Uri.encode(BankCdnPlugin.buildCDNUserAgent(), "/")));
    }
}
