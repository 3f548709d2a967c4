/*
 * Drives the secret-code screens inside the started app, with a stub bank server supplying each
 * keyboard. Each test starts the stub, launches the app and switches to a fresh profile. type
 * reproduces a customer: it learns which code each on-screen key enters, presses the keys for the
 * wanted digits, then validates. The tests cover three flows: sign-in through the level-two
 * command, the three-step code change, and the validation screen returning the typed keys to its
 * caller. The main looper is advanced by hand with idle, and eventually polls until each screen
 * state or result appears.
 */
package com.ixrito.pluginauthenticationkeyboard.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.helpers.CookieHelper;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.views.AuthenticationKeyboardView;
import com.ixrito.pluginauthenticationkeyboard.AuthenticationKeyboardPlugin;
import com.ixrito.pluginauthenticationkeyboard.R;
import com.ixrito.stubs.bankserver.BankServer;
import com.ixrito.stubs.bankserver.VirtualKeyboardRoute;
import com.ixrito.templateoriginalcdn.LauncherTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import testsupport.AppTestCase;

/**
 * The secret code screens in the running app, typed on the keyboard the bank sends.
 */
public class KeyboardScreensTest extends AppTestCase {

    private BankServer bank;

    @Before
    public void startApp() throws Exception {
        bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        // the start's own profile work is over before this test's profile is added and chosen
        LauncherTest.startApp(false);
        // A new profile named Perso is added and made current, so each test runs on its own
        // profile.
        addAndSwitchToProfile("Perso", 0);
    }

    @After
    public void stopBank() {
        bank.stop();
    }

    /** A session of the customer, its cookie in the app's cookie jar. */
    private void signIn() {
        // Opens a stub session for the customer and stores its id as the GDASESSID cookie for the
        // bank's base URL.
        CookieHelper.addWebviewCookie(new HttpCookie("GDASESSID", bank.openSession("12345678")), bank.baseUrl());
    }

    private static void idle() {
        // Runs the main looper's posted work, including delayed posts, up to 10 seconds ahead on
        // the test clock.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
    }

    /** The keyboard screen on top once its keyboard has come. */
    private static AuthenticationKeyboardController keyboardScreen() throws Exception {
        // Waits until the top screen is a keyboard screen and its cryptogram has been filled,
        // which means the bank's keyboard has arrived.
        eventually(() -> BasePlugin.getPluginContext().getDisplayedController() instanceof AuthenticationKeyboardController
                && ((AuthenticationKeyboardController) BasePlugin.getPluginContext().getDisplayedController()).mCryptogram != null);
        return (AuthenticationKeyboardController) BasePlugin.getPluginContext().getDisplayedController();
    }

    /**
     * Types the code as the customer does, reading the digits on the keyboard's picture, then
     * validates.
     */
    private static void type(AuthenticationKeyboardView keyboard, String crypto, String code) {
        // The first child holds the key views, and the second holds the action row whose second
        // child is the validate key.
        ViewGroup keys = (ViewGroup) keyboard.getChildAt(0);
        List<String> keyCodes = new ArrayList<>();
        // Key positions vary with each keyboard, so every key is pressed once to record the code
        // it enters; keyCodes then lines up index by index with the key views.
        for (int i = 0; i < keys.getChildCount(); i++) {
            keys.getChildAt(i).performClick();
            keyCodes.add(String.valueOf(keyboard.getInputInGrid().get(0)));
            // Clearing after each probe leaves the input grid empty before the real code is typed.
            keyboard.clearInputGrid();
        }
        for (String key : VirtualKeyboardRoute.typing(crypto, code).split(",")) {
            // indexOf maps each wanted key code back to the view that enters it; for example, if
            // code 7 was recorded at position 3, child 3 is clicked.
            keys.getChildAt(keyCodes.indexOf(key)).performClick();
        }
        ((ViewGroup) keyboard.getChildAt(1)).getChildAt(1).performClick();
        idle();
    }

    private static String subtitle(AuthenticationKeyboardController screen) {
        return ((TextView) screen.getView().findViewById(R.id.modifyPasswordSubtitle)).getText().toString();
    }

    @Test
    public void signInWithTheSecretCode() throws Exception {
        List<ActionResult> results = new ArrayList<>();
        // Results arrive asynchronously and are gathered into the list, while any error is
        // rethrown so the test fails.
        BasePlugin.getPluginContext().runCommand(new CommandRequest(AuthenticationKeyboardPlugin.getExposedCommand("AuthenticationLevelTwoCommand")))
                .subscribe(new Subscriber<ActionResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        throw new AssertionError(e);
                    }

                    @Override
                    public void onNext(ActionResult result) {
                        results.add(result);
                    }
                });
        AuthenticationKeyboardController screen = keyboardScreen();
        // The user id and the typed code together form the sign-in that is sent to the stub.
        screen.mUserIdView.setText("12345678");
        type(screen.mAuthenticationKeyboardView, screen.mCryptogram, "123456");

        eventually(() -> {
            // the app's screens change with delays
            idle();
            return !results.isEmpty();
        });
        // A successful sign-in asks for the initial URL to be reloaded.
        assertTrue(results.get(0).getData().getBoolean("reloadInitialUrl"));
        // with no saved choice to keep the identification, the sign-in's data stay in memory
        CommandRequest starCode = new CommandRequest(ConsumedCommandName.getUnsafeConsumedCommandName("currentProfile/memory/get"));
        starCode.getParameters().putString("key", "code_etoile");
        // The stored value is the id with its middle digits masked: 12345678 becomes 12****78.
        eventually(() -> "12****78".equals(await(BasePlugin.getPluginContext().runCommand(starCode)).getData().getString("value")));
    }

    @Test
    public void secretCodeIsChangedInThreeSteps() throws Exception {
        signIn();
        NavigationRequest request = new NavigationRequest(AuthenticationKeyboardPlugin.getExposedNavigation("AuthenticationChangePasswordController"));
        // Navigation completes before the screen has its keyboard, so the cryptogram is polled on
        // the next line.
        await(BasePlugin.getPluginContext().navigateTo(request));
        eventually(() -> ((AuthenticationChangePasswordController) BasePlugin.getPluginContext().getDisplayedController()).mCryptogram != null);
        AuthenticationChangePasswordController screen = (AuthenticationChangePasswordController) BasePlugin.getPluginContext().getDisplayedController();
        TextView subtitle = screen.getView().findViewById(R.id.modifyPasswordSubtitle);

        // The subtitle moves from the current code to the new code and then to the confirmation as
        // each entry is validated; the same keyboard and cryptogram are reused for all three.
        assertEquals(AuthenticationKeyboardPlugin.getTranslation("CurrentCode"), subtitle.getText().toString());
        type(screen.mAuthenticationKeyboardView, screen.mCryptogram, "123456");
        assertEquals(AuthenticationKeyboardPlugin.getTranslation("NewCode"), subtitle.getText().toString());
        type(screen.mAuthenticationKeyboardView, screen.mCryptogram, "654321");
        assertEquals(AuthenticationKeyboardPlugin.getTranslation("ConfirmCode"), subtitle.getText().toString());
        type(screen.mAuthenticationKeyboardView, screen.mCryptogram, "654321");

        // the screen closes once the bank has the new code, which a further change then starts from
        eventually(() -> {
            idle();
            return !(BasePlugin.getPluginContext().getDisplayedController() instanceof AuthenticationChangePasswordController);
        });
        signIn();
        CommandRequest keyboard = new CommandRequest(AuthenticationKeyboardPlugin.getExposedCommand("GenerateKeyboardCommand"));
        keyboard.getParameters().putString("baseUrl", bank.baseUrl());
        // This keyboard request passes no modeClavier, unlike the command test.
        String crypto = await(BasePlugin.getPluginContext().runCommand(keyboard)).getData().getString("cryptogram");
        CommandRequest change = new CommandRequest(AuthenticationKeyboardPlugin.getExposedCommand("ChangePasswordCommand"));
        change.getParameters().putString("cryptocvcs", crypto);
        // The old code given here is the one the screen just set, so success proves the screen's
        // change reached the bank.
        change.getParameters().putString("codsec_old", VirtualKeyboardRoute.typing(crypto, "654321"));
        change.getParameters().putString("codsec_new", VirtualKeyboardRoute.typing(crypto, "123456"));
        assertEquals(ActionResult.ActionResultState.SUCCEED, await(BasePlugin.getPluginContext().runCommand(change)).getState());
    }

    @Test
    public void validationScreenHandsTheCodeToItsCaller() throws Exception {
        List<ActionResult> results = new ArrayList<>();
        NavigationRequest request = new NavigationRequest(AuthenticationKeyboardPlugin.getExposedNavigation("KeyBoardValidationController"));
        request.getParameters().putString("baseUrl", bank.baseUrl());
        // The navigation's observable delivers what the validation screen hands back; every
        // emission is collected.
        BasePlugin.getPluginContext().navigateTo(request).subscribe(result -> results.add(result));
        AuthenticationKeyboardController screen = keyboardScreen();
        assertTrue(screen instanceof KeyBoardValidationController);
        type(screen.mAuthenticationKeyboardView, screen.mCryptogram, "123456");

        // The last emission is the one produced by the validation press.
        ActionResult typed = results.get(results.size() - 1);
        assertEquals(screen.mCryptogram, typed.getData().getString("crypto"));
        List<String> keys = new ArrayList<>();
        for (Integer key : typed.getData().getIntegerArrayList("inputInGrid")) {
            keys.add(String.valueOf(key));
        }
        // The returned keys, joined with commas, match exactly the sequence typed for 123456 on
        // that keyboard.
        assertEquals(VirtualKeyboardRoute.typing(screen.mCryptogram, "123456"), String.join(",", keys));
    }
}
