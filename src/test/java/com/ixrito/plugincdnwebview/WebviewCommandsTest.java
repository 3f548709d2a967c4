/*
 * Runs the web view plugin's commands the way a web page would. One test sends events by name and
 * expects unknown names to be refused. The other highlights and selects main-menu entries by their
 * identifiers once the main menu has been loaded.
 */
package com.ixrito.plugincdnwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.command.InvalidCommandRequestParametersException;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreengine.ContextHolder;

import org.junit.Test;

import testsupport.AppTestCase;

/**
 * The commands the web pages call on the app: events and the main menu.
 */
public class WebviewCommandsTest extends AppTestCase {

    /**
     * The local stub base URL that the app's web view cookies are set for.
     */
    private static final String WS_BASE_URL = "http://127.0.0.1:18080";

    private static ActionResult run(String key, String name, String value) {
        CommandRequest request = new CommandRequest(WebviewCDNPlugin.getExposedCommand(key));
        request.getParameters().putString(name, value);
        return await(BasePlugin.getPluginContext().runCommand(request));
    }

    private static boolean selected(String identifier) {
        // Looks up the entry among the engine's main-menu entries and reports whether it is
        // selected.
        return MenuEntryHelper.getMenuEntryByIdentifier(identifier, ContextHolder.getInstance().getMainMenuEntries()).isSelected();
    }

    @Test
    public void sendEventReachesThePlugIns() {
        // A session cookie is planted so that its removal by the event can be seen.
        CookieManager.getInstance().setCookie(WS_BASE_URL, "GDASESSID=session1");
        // a new profile does not keep the session of the previous one
        run("SendEventCommand", "event", "ON_PROFILE_CHANGED");
        assertFalse(CookieManager.getInstance().getCookie(WS_BASE_URL).contains("GDASESSID=session1"));

        String refusal = null;
        try {
            // An event name with no matching event type is refused as invalid parameters.
            run("SendEventCommand", "event", "ON_NOTHING");
        } catch (AssertionError refused) {
            // String.valueOf turns a missing cause into "null" rather than failing, so the
            // assertion message shows what came back.
            refusal = String.valueOf(refused.getCause());
        }
        assertTrue(refusal, refusal.contains(InvalidCommandRequestParametersException.class.getSimpleName()));
    }

    @Test
    public void menuItemsAreHighlightedAndSelectedByTheirIdentifier() {
        // The main menu is refreshed first so that its entries exist to be looked up.
        await(BasePlugin.getPluginContext().refreshMainMenu());

        run("HighlightMainMenuItemCommand", "itemId", "cdnAccounts");
        assertTrue(selected("cdnAccounts"));

        // Selecting returns a result state, which is checked in addition to the entry's selection.
        assertEquals(ActionResult.ActionResultState.SUCCEED, run("SelectMainMenuItemCommand", "itemId", "cdnCartes").getState());
        assertTrue(selected("cdnCartes"));
    }
}
