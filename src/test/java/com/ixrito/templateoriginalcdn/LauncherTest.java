package com.ixrito.templateoriginalcdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.templateoriginalcdn.views.CDNSplashView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import testsupport.AppTestCase;

/**
 * The launcher as the app starts it: splash, first screen, bottom bar and tabs, page menu, my
 * space, popups and toasts.
 */
public class LauncherTest extends AppTestCase {

    /** Starts the launcher and lets the splash screen end. */
    public static OriginalCDNMainController startApp(boolean signedIn) {
        OriginalCDNMainController main = Robolectric.buildActivity(OriginalCDNMainController.class).setup().get();
        idle();
        if (signedIn) {
            BasePlugin.getPluginContext().sendEvent(EventType.ON_LOGIN.getEvent());
        }
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
    }

    public static BaseController top() {
        return BasePlugin.getPluginContext().getDisplayedController();
    }

    private static boolean showsSplash(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof CDNSplashView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void splashThenProfileChoice() {
        // the cookie consent was given before, so no consent page comes above the first screen
        RuntimeEnvironment.getApplication().getSharedPreferences("COOKIES_PREF", 0).edit()
                .putString("valeur_eu_consent", "accepted").apply();
        OriginalCDNMainController main = Robolectric.buildActivity(OriginalCDNMainController.class).setup().get();
        ViewGroup mainLayout = main.findViewById(R.id.mainLayout);
        assertTrue(showsSplash(mainLayout));
        idle();
        assertFalse(showsSplash(mainLayout));
        // no profile yet: the first screen is the choice of a profile
        assertEquals("profiles/list", top().getRequest().getName());
    }

    @Test
    public void bottomBarOpensPageMenuAndTabs() {
        OriginalCDNMainController main = startApp(true);
        TabLayout bottomBar = main.findViewById(R.id.main_tabbar);
        bottomBar.getTabAt(4).select();
        idle();
        assertEquals("template/pageMenu", top().getRequest().getName());
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        RecyclerView categories = top().getView().findViewById(R.id.menu_recycle_list_view);
        // one row per category of the main menu, then the "follow us" row
        assertEquals(countCategories() + 1, categories.getAdapter().getItemCount());

        // "Virements" is shown as tabs: its first tab opens, its tabs show above the page
        bottomBar.getTabAt(2).select();
        idle();
        assertEquals("cdnTransfers", top().getRequest().getMainMenuEntry().getIdentifier());
        TabLayout tabs = main.findViewById(R.id.tabbar);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(3, tabs.getTabCount());
        assertEquals("Nouveau virement", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_title)).getText());
    }

    private static int countCategories() {
        int count = 0;
        String current = null;
        for (MenuEntry entry : BaseTemplate.getApplicationContext().getMainMenuEntries()) {
            if (entry.getmCategory() != null && !entry.getmCategory().equals(current)) {
                count++;
                current = entry.getmCategory();
            }
        }
        return count;
    }

    @Test
    public void mySpaceListsTheUserMenu() {
        OriginalCDNMainController main = startApp(true);
        main.findViewById(R.id.profil_button_pagemenu).performClick();
        idle();
        assertEquals("template/mySpace", top().getRequest().getName());
        assertEquals("Mon espace", ((TextView) main.findViewById(R.id.titleTextView)).getText());
        RecyclerView entries = top().getView().findViewById(R.id.profil_recycle_list_view);
        assertTrue(entries.getAdapter().getItemCount() > 0);
    }

    @Test
    public void themedPopupAnswersWithTheButtonAndToastShows() {
        startApp(false);
        Observable<ActionResult> popup = BasePlugin.getPluginContext().displayThemedPopup("Titre", "Message", "Oui", "Non");
        final ActionResult[] answer = new ActionResult[1];
        popup.subscribe(result -> answer[0] = result);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.alertMessage)).getText());
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals(ActionResult.ActionResultState.SUCCEED, answer[0].getState());
        assertEquals(0, answer[0].getData().getInt("buttonIndex"));
        assertFalse(dialog.isShowing());

        assertEquals(ActionResult.ActionResultState.SUCCEED, await(BasePlugin.getPluginContext().showToastMessage("Bonjour")).getState());
    }
}
