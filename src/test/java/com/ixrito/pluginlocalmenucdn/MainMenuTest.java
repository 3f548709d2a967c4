package com.ixrito.pluginlocalmenucdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreengine.ContextHolder;
import com.ixrito.stubs.bankserver.BankServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import testsupport.AppTestCase;

/**
 * The main menu as the app loads it (the "mainMenuCommand" of the app's settings): the bank's
 * menu when it answers, the menu shipped with the app otherwise.
 */
public class MainMenuTest extends AppTestCase {

    /**
     * Only the tests that need the bank start it; otherwise it stays null, hence the check in
     * stopBank.
     */
    private BankServer bank;

    @After
    public void stopBank() {
        if (bank != null) {
            bank.stop();
        }
    }

    /**
     * Fails at once if the refresh does not succeed, so no lookup runs on a menu that was not
     * reloaded.
     */
    private static List<MenuEntry> loadMainMenu() {
        assertEquals(ActionResult.ActionResultState.SUCCEED, await(BasePlugin.getPluginContext().refreshMainMenu()).getState());
        return ContextHolder.getInstance().getMainMenuEntries();
    }

    @Test
    public void remoteMenuIsShownWithItsIcons() throws Exception {
        bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();

        List<MenuEntry> menu = loadMainMenu();
        MenuEntry accounts = MenuEntryHelper.getMenuEntryByIdentifier("cdnAccounts", menu);
        // The menu keeps the icon path as the bank sends it, with its "{wsBaseUrl}" placeholder.
        assertEquals("{wsBaseUrl}/mobile/menu/icons/comptes.png", accounts.getRemoteIcon());

        // The icon is downloaded in the background under the name "http_comptes.png", so its file
        // is waited for rather than checked once.
        File icon = new File(RuntimeEnvironment.getApplication().getFilesDir(), "http_comptes.png");
        eventually(icon::exists);
    }

    @Test
    public void shippedMenuIsShownWhenTheBankDoesNotAnswer() {
        // No bank is started here: the refresh still succeeds, with the menu shipped with the app.
        List<MenuEntry> menu = loadMainMenu();
        assertNotNull(MenuEntryHelper.getMenuEntryByIdentifier("cdnSavings", menu));
        // no debug entry out of debug mode
        assertTrue(MenuEntryHelper.getMenuEntryByIdentifier("cdnDebug", menu).isHidden());
    }
}
