/*
 * Tests the keyboard plugin's commands against a local stub bank server, which is started before
 * each test and stopped after it. generateKeyboard asks for a keyboard from the stub's base URL.
 * changeCode first fetches a fresh keyboard, then sends both codes as key sequences built from
 * that keyboard's cryptogram, so each change is tied to its own keyboard. One test checks that the
 * keyboard's grid matches its size and that its picture decodes. The other checks that only the
 * current code unlocks a change, and then that the new code takes effect.
 */
package com.ixrito.pluginauthenticationkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.stubs.bankserver.BankServer;
import com.ixrito.stubs.bankserver.VirtualKeyboardRoute;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.AppTestCase;

/**
 * The virtual keyboard's commands, against the bank's keyboard services.
 */
public class KeyboardCommandsTest extends AppTestCase {

    /**
     * A new stub server for each test, created in startBank and stopped in stopBank.
     */
    private BankServer bank;

    @Before
    public void startBank() throws Exception {
        bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
    }

    @After
    public void stopBank() {
        bank.stop();
    }

    private ActionResult generateKeyboard() {
        CommandRequest request = new CommandRequest(AuthenticationKeyboardPlugin.getExposedCommand("GenerateKeyboardCommand"));
        request.getParameters().putString("baseUrl", bank.baseUrl());
        request.getParameters().putInt("modeClavier", 0);
        return await(BasePlugin.getPluginContext().runCommand(request));
    }

    private ActionResult changeCode(String oldCode, String newCode) {
        // Both typed codes below must be built from this same cryptogram, because the stub reads
        // them through the keyboard it issued.
        String crypto = generateKeyboard().getData().getString("cryptogram");
        CommandRequest request = new CommandRequest(AuthenticationKeyboardPlugin.getExposedCommand("ChangePasswordCommand"));
        request.getParameters().putString("cryptocvcs", crypto);
        // VirtualKeyboardRoute.typing turns the digits into the comma-separated key codes that a
        // customer would press on this keyboard.
        request.getParameters().putString("codsec_old", VirtualKeyboardRoute.typing(crypto, oldCode));
        request.getParameters().putString("codsec_new", VirtualKeyboardRoute.typing(crypto, newCode));
        return await(BasePlugin.getPluginContext().runCommand(request));
    }

    @Test
    public void keyboardComesWithItsGridAndPicture() {
        ActionResult keyboard = generateKeyboard();
        assertEquals(ActionResult.ActionResultState.SUCCEED, keyboard.getState());
        int rows = keyboard.getData().getInt("nbRrows");
        int columns = keyboard.getData().getInt("nbCols");
        // The grid has one entry per cell, so 4 rows and 5 columns would give 20 entries.
        assertEquals(rows * columns, keyboard.getData().getIntegerArrayList("grid").size());
        assertEquals(keyboard.getData().getString("crypto"), keyboard.getData().getString("cryptogram"));
        assertEquals("png", keyboard.getData().getString("type"));
        byte[] media = keyboard.getData().getByteArray("media");
        // Decoding the bytes proves that the media is a real PNG picture, not just a non-empty
        // array.
        Bitmap picture = BitmapFactory.decodeByteArray(media, 0, media.length);
        assertTrue(picture.getWidth() > 0);
    }

    @Test
    public void secretCodeChangesOnlyFromTheCurrentOne() {
        // signed in: the session cookie is in the app's cookie jar
        android.webkit.CookieManager.getInstance().setCookie(bank.baseUrl(), "GDASESSID=" + bank.openSession("12345678"));
        String refusal = null;
        try {
            changeCode("111111", "654321");
        } catch (AssertionError refused) {
            refusal = refused.getMessage();
        }
        assertTrue("a wrong current code is refused", refusal != null && refusal.contains("403"));
        assertEquals(ActionResult.ActionResultState.SUCCEED, changeCode("123456", "654321").getState());
        // This change starts from the code that the previous line set, which shows that the new
        // code took effect.
        assertEquals(ActionResult.ActionResultState.SUCCEED, changeCode("654321", "123456").getState());
    }
}
