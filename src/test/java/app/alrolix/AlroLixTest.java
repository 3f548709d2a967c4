package app.alrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import app.alrolix.screens.CookiesController;
import app.alrolix.screens.MainController;
import testsupport.AppTestCase;

import static com.ixrito.templateoriginalcdn.LauncherTest.idle;
import static com.ixrito.templateoriginalcdn.LauncherTest.startApp;
import static com.ixrito.templateoriginalcdn.LauncherTest.top;

/**
 * AlroLix's test screen and cookie list, opened by name in the running app.
 */
public class AlroLixTest extends AppTestCase {

    private static View open(String name) {
        BasePlugin.getPluginContext().navigateTo(new NavigationRequest(ExposedNavigationName.getUnsafeExposedNavigationName(name))).subscribe();
        idle();
        return top().getView();
    }

    @Test
    public void testScreenRunsThePlatformCommands() {
        startApp(true);
        View screen = open("alrolix/main");
        assertTrue(top() instanceof MainController);
        assertEquals("Écran de test", top().getHeaderTitle());
        screen.findViewById(ViewIds.popupButton).performClick();
        idle();
        assertEquals("La popup s'affiche t-elle ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void cookieListShowsAndDeletesTheCookies() {
        startApp(true);
        String baseUrl = AlroLixPlugin.getConfiguration("wsBaseUrl");
        CookieManager.getInstance().setCookie(baseUrl, "session=abc");
        View screen = open("cookies/list");
        assertTrue(top() instanceof CookiesController);
        RecyclerView list = screen.findViewById(ViewIds.cookieRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 320, 4800);
        boolean listed = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            listed |= "session".contentEquals(((TextView) list.getChildAt(i).findViewById(ViewIds.cookieNameText)).getText());
        }
        assertTrue(listed);
        screen.findViewById(ViewIds.clearCookiesButton).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
