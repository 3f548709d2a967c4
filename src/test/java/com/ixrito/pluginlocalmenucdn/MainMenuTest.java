/*
 * Checks how refreshMainMenu builds the main menu. When the bank server answers, its menu is used
 * and entries keep their remote icon paths; when no server is running, the menu bundled with the
 * app is used. loadMainMenu asserts that the refresh ended in SUCCEED and only then reads the
 * entries kept by the ContextHolder singleton. The third test writes edited copies of the bundled
 * menu and of the server's contents data to temporary files, and starts the server on them.
 */
package com.ixrito.pluginlocalmenucdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import testsupport.AppTestCase;

/**
 * The main menu as the app loads it (the "mainMenuCommand" of the app's settings): the bank's
 * menu when it answers, the menu shipped with the app otherwise.
 */
public class MainMenuTest extends AppTestCase {

    /**
     * Relative path, resolved against the working directory of the test run; the file is only
     * read, to be copied with a change.
     */
    private static final String CONTENTS_DATA = "stubs/com/ixrito/stubs/bankserver/contents-data.json";

    /**
     * Stays null in the fallback test, which starts no server, so stopBank checks it before
     * stopping.
     */
    private BankServer bank;

    @After
    public void stopBank() {
        if (bank != null) {
            bank.stop();
        }
    }

    private static List<MenuEntry> loadMainMenu() {
        // The entries are read from ContextHolder rather than from the result, so the read must
        // come after the awaited refresh.
        assertEquals(ActionResult.ActionResultState.SUCCEED, await(BasePlugin.getPluginContext().refreshMainMenu()).getState());
        return ContextHolder.getInstance().getMainMenuEntries();
    }

    @Test
    public void remoteMenuIsShownWithItsIcons() throws Exception {
        bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();

        List<MenuEntry> menu = loadMainMenu();
        MenuEntry accounts = MenuEntryHelper.getMenuEntryByIdentifier("cdnAccounts", menu);
        // The entry keeps the {wsBaseUrl} placeholder in its icon path rather than a resolved
        // address.
        assertEquals("{wsBaseUrl}/mobile/menu/icons/comptes.png", accounts.getRemoteIcon());

        File icon = new File(RuntimeEnvironment.getApplication().getFilesDir(), "http_comptes.png");
        // The icon is written to the files directory as http_comptes.png after the refresh has
        // returned, hence the poll.
        eventually(icon::exists);
    }

    @Test
    public void shippedMenuIsShownWhenTheBankDoesNotAnswer() {
        // No server is started, yet the refresh still succeeds by falling back to the bundled
        // menu, which contains cdnSavings.
        List<MenuEntry> menu = loadMainMenu();
        assertNotNull(MenuEntryHelper.getMenuEntryByIdentifier("cdnSavings", menu));
        // no debug entry out of debug mode
        assertTrue(MenuEntryHelper.getMenuEntryByIdentifier("cdnDebug", menu).isHidden());
    }

    @Test
    public void remoteMenuKeepsTheMapParametersOfItsEntries() throws Exception {
        // the bank's menu, its accounts entry opening the page with the account type as a map
        JsonArray entries = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("src/main/res/raw/menu_cdn_pro_pri")),
                StandardCharsets.UTF_8)).getAsJsonArray();
        // Only the cdnAccounts entry gets filter {"type":"courant"} in its actionRequest params;
        // every other entry is written back unchanged.
        for (JsonElement entry : entries) {
            if ("cdnAccounts".equals(entry.getAsJsonObject().get("identifier").getAsString())) {
                JsonObject filter = new JsonObject();
                filter.addProperty("type", "courant");
                entry.getAsJsonObject().getAsJsonObject("actionRequest").getAsJsonObject("params").add("filter", filter);
            }
        }
        File menuFile = File.createTempFile("menu", ".json");
        menuFile.deleteOnExit();
        Files.write(menuFile.toPath(), entries.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject contents = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(CONTENTS_DATA)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The menus map of the contents data points ENCAP at the edited menu file, and the server
        // receives that contents file as its third argument.
        contents.getAsJsonObject("menus").addProperty("ENCAP", menuFile.getPath());
        File contentsFile = File.createTempFile("contents-data", ".json");
        contentsFile.deleteOnExit();
        Files.write(contentsFile.toPath(), contents.toString().getBytes(StandardCharsets.UTF_8));
        bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA, contentsFile.getPath()).start();

        MenuEntry accounts = MenuEntryHelper.getMenuEntryByIdentifier("cdnAccounts", loadMainMenu());
        assertEquals("{wsBaseUrl}/mobile/menu/icons/comptes.png", accounts.getRemoteIcon());
        // The JSON object parameter survives loading as a Serializable Map whose type entry is
        // courant.
        assertEquals("courant", ((Map<?, ?>) accounts.getActionRequest().getParameters().getSerializable("filter")).get("type"));
    }
}
