/*
 * Both tests start the application with LauncherTest.startApp and find views through the ViewIds
 * constants. The first sets a BankServer session cookie, opens the screen from the debug tab, and
 * checks through shown toasts and the latest alert dialog what each button produces. The second
 * puts a cookie into the WebView CookieManager, opens the cookie list by its navigation name, lays
 * out the RecyclerView to find that cookie's row, then clears the list and expects an empty
 * adapter.
 */
package app.alrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrito.composer.coreapi.helpers.CookieHelper;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.stubs.bankserver.BankServer;
import com.ixrito.templateoriginalcdn.OriginalCDNMainController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpCookie;

import app.alrolix.screens.CookiesController;
import app.alrolix.screens.MainController;
import testsupport.AppTestCase;

import static com.ixrito.templateoriginalcdn.LauncherTest.idle;
import static com.ixrito.templateoriginalcdn.LauncherTest.openDebugTab;
import static com.ixrito.templateoriginalcdn.LauncherTest.startApp;
import static com.ixrito.templateoriginalcdn.LauncherTest.top;

/**
 * AlroLix's test screen, opened from the debug menu with the bank stand-in running, and its cookie list.
 */
public class AlroLixTest extends AppTestCase {

    private static View open(String name) {
        // The navigation is subscribed and idle is called before top() is read, so the view
        // returned belongs to the screen just opened.
        BasePlugin.getPluginContext().navigateTo(new NavigationRequest(ExposedNavigationName.getUnsafeExposedNavigationName(name))).subscribe();
        idle();
        return top().getView();
    }

    /** Whether a toast has shown this text. */
    private static boolean toasted(String text) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Reads the shadow's private "text" field by reflection; a partial match is enough.
            if (ReflectionHelpers.<String>getField(shadowOf(toast), "text").contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void testScreenCallsTheBankAndNamesTheProfile() throws Exception {
        // Started on the default port with the default data; the finally block stops it even when
        // an assertion fails.
        BankServer bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        try {
            debugMode();
            OriginalCDNMainController main = startApp(true);
            // The cookie from openSession is set for the bank's base URL before the screen opens,
            // so the screen's calls carry that session.
            CookieHelper.addWebviewCookie(new HttpCookie("GDASESSID", bank.openSession("12345678")), bank.baseUrl());
            openDebugTab(main, "Écran de test");
            eventually(() -> top() instanceof MainController);
            View screen = top().getView();
            assertEquals("Écran de test", top().getHeaderTitle());
            eventually(() -> "Profil courant : Profil initial".contentEquals(((TextView) screen.findViewById(ViewIds.profileNameText)).getText()));
            screen.findViewById(ViewIds.kpiButton).performClick();
            // The expected amount uses French formatting, with a space between thousands and a
            // comma before the decimals.
            eventually(() -> toasted("1 254,32 €"));
            screen.findViewById(ViewIds.serviceListButton).performClick();
            eventually(() -> toasted("Virements à valider"));
            screen.findViewById(ViewIds.popupButton).performClick();
            idle();
            // The popup text is checked on the most recent AlertDialog that Robolectric recorded.
            assertEquals("La popup s'affiche t-elle ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        } finally {
            bank.stop();
        }
    }

    @Test
    public void cookieListShowsAndDeletesTheCookies() {
        startApp(true);
        String baseUrl = AlroLixPlugin.getConfiguration("wsBaseUrl");
        // Set directly in the WebView CookieManager under the plugin's wsBaseUrl, the URL the list
        // is expected to show.
        CookieManager.getInstance().setCookie(baseUrl, "session=abc");
        View screen = open("cookies/list");
        assertTrue(top() instanceof CookiesController);
        RecyclerView list = screen.findViewById(ViewIds.cookieRecyclerView);
        // A RecyclerView creates no child rows until it is measured and laid out; a tall
        // 4800-pixel area gives the rows room to be created.
        list.measure(0, 0);
        list.layout(0, 0, 320, 4800);
        boolean listed = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            // |= keeps listed true once any row shows the name "session".
            listed |= "session".contentEquals(((TextView) list.getChildAt(i).findViewById(ViewIds.cookieNameText)).getText());
        }
        assertTrue(listed);
        screen.findViewById(ViewIds.clearCookiesButton).performClick();
        idle();
        // The adapter of the same RecyclerView must report no items after the clear.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
