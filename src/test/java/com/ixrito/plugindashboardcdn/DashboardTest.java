package com.ixrito.plugindashboardcdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.plugindashboardcdn.navigation.DashboardCDNController;
import com.ixrito.templateoriginalcdn.LauncherTest;
import com.ixrito.templateoriginalcdn.OriginalCDNMainController;
import com.teldatec.cdn.activity.content.PersonnalisationContent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

import testsupport.AppTestCase;

/**
 * The dashboard as the app opens it at its start: its tiles (the menu settings of the current
 * profile), a tile opening its menu entry, the order saved by the personalisation page, the
 * tutorial, and back with or without a chosen profile.
 */
public class DashboardTest extends AppTestCase {

    /**
     * Starts the app as at its first start. The splash lasts 2.5 s: on a phone, the initial
     * profile that the start event makes on a worker thread is there before it ends (the test's
     * clock does not run while it waits for it).
     */
    private static OriginalCDNMainController startApp() throws Exception {
        // the cookie consent was given before, so no consent page comes above the first screen
        RuntimeEnvironment.getApplication().getSharedPreferences("COOKIES_PREF", 0).edit()
                .putString("valeur_eu_consent", "accepted").apply();
        Observable<Event> profileChange = profileChange();
        OriginalCDNMainController main = Robolectric.buildActivity(OriginalCDNMainController.class).setup().get();
        await(profileChange);
        eventually(() -> "true".equals(preference("CurrentProfileGetUserPreferencesCommand", "isConfirmedProfile")));
        // the splash ends, then the first screen is chosen from the profiles read on a worker thread
        eventually(() -> {
            LauncherTest.idle();
            return LauncherTest.top() != null;
        });
        return main;
    }

    private static String preference(String command, String key) {
        CommandRequest request = new CommandRequest(DashboardCdnPlugin.getConsumedCommand(command));
        request.getParameters().putString("key", key);
        ActionResult result = BasePlugin.getPluginContext().runCommand(request).toBlocking().first();
        return result.getData().getString(key);
    }

    /** The tiles of the dashboard's carousel, page after page. */
    private static List<View> tiles() {
        ViewGroup pages = LauncherTest.top().getView().findViewById(R.id.layoutMenuHome);
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pages.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                tiles.add(page.getChildAt(j));
            }
        }
        return tiles;
    }

    private static List<String> tileLabels() {
        List<String> labels = new ArrayList<>();
        for (View tile : tiles()) {
            labels.add(((TextView) tile.findViewById(R.id.menuHomeLabel)).getText().toString());
        }
        return labels;
    }

    private static View tile(String label) {
        for (View tile : tiles()) {
            if (label.equals(((TextView) tile.findViewById(R.id.menuHomeLabel)).getText().toString())) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + label);
    }

    @Test
    public void theAppOpensOnTheDashboardOnceTheInitialProfileIsThere() throws Exception {
        startApp();
        assertEquals("dashboard/default", LauncherTest.top().getRequest().getName());
        assertEquals("cdnNewDashboard", LauncherTest.top().getRequest().getMainMenuEntry().getIdentifier());
    }

    @Test
    public void theTilesAreTheDefaultCategoriesThenPersonalisation() throws Exception {
        startApp();
        // the club's tile needs a club member (names, signed in); the claims' tile comes with the
        // init parameters; the last page is filled with blanks
        assertEquals(Arrays.asList("Simulateurs", "Sinistres", "Numéros utiles", "Agences", "Notes de frais",
                "À l'étranger", "Nous suivre", "Personnaliser", ""), tileLabels());
        assertEquals(View.VISIBLE, LauncherTest.top().getView().findViewById(R.id.menuHome_arrow_right).getVisibility());
    }

    @Test
    public void aTileOpensItsMenuEntry() throws Exception {
        startApp();
        tile("Numéros utiles").performClick();
        LauncherTest.idle();
        assertEquals("teldatecFeatures/root", LauncherTest.top().getRequest().getName());
        assertEquals("cdnUsefulNumbers", LauncherTest.top().getRequest().getMainMenuEntry().getIdentifier());
    }

    @Test
    public void aShortcutOpensItsWebPage() throws Exception {
        startApp();
        LauncherTest.top().getView().findViewById(R.id.solde_view).performClick();
        LauncherTest.idle();
        assertEquals("webview/default", LauncherTest.top().getRequest().getName());
        assertEquals("cdnBalance", LauncherTest.top().getRequest().getMainMenuEntry().getIdentifier());
    }

    @Test
    public void theTilesFollowTheOrderSavedByThePersonalisationPage() throws Exception {
        startApp();
        // the dashboard has saved the tiles it shows (the page edits that saved list)
        eventually(() -> preference("CurrentProfilePreferencesGetCommand", "menu_settings") != null);
        // the last tile opens the personalisation page of the older app's features
        tile("Personnaliser").performClick();
        LauncherTest.idle();
        assertEquals("personnaliser", LauncherTest.top().getRequest().getParameters().getString("pageName"));
        Fragment shell = LauncherTest.top().getChildFragmentManager().findFragmentById(com.teldatec.cdn.activity.R.id.teldatecContent);
        PersonnalisationContent personalisation = (PersonnalisationContent) shell.getParentFragmentManager()
                .findFragmentById(com.teldatec.cdn.activity.R.id.main_content);
        View sort = personalisation.getView().findViewById(com.teldatec.cdn.activity.R.id.btn_tri);
        sort.performClick();
        personalisation.drop(0, 2);
        sort.performClick();
        eventually(() -> String.valueOf(preference("CurrentProfilePreferencesGetCommand", "menu_settings")).contains("\"hasBeenEdited\":true"));

        BasePlugin.getPluginContext().simulateClickOnMenuItemAsRoot("cdnNewDashboard");
        LauncherTest.idle();
        assertEquals(Arrays.asList("Sinistres", "Numéros utiles", "Simulateurs"), tileLabels().subList(0, 3));
    }

    @Test
    public void leavingTheAppBeforeTheDashboardRunsTheWatchsAction() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("COOKIES_PREF", 0).edit()
                .putString("valeur_eu_consent", "accepted").apply();
        Observable<Event> profileChange = profileChange();
        // opened from the watch: the dashboard runs the watch's action one second after it shows
        Intent fromWatch = new Intent(RuntimeEnvironment.getApplication(), OriginalCDNMainController.class)
                .putExtra(DashboardCDNController.JSON_WEAR_PAYLOAD, "{\"path\":\"/cdn-wear-solde\"}");
        ActivityController<OriginalCDNMainController> app = Robolectric.buildActivity(OriginalCDNMainController.class, fromWatch).setup();
        await(profileChange);
        eventually(() -> "true".equals(preference("CurrentProfileGetUserPreferencesCommand", "isConfirmedProfile")));
        eventually(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return LauncherTest.top() instanceof DashboardCDNController;
        });

        app.pause().stop().destroy();
        LauncherTest.idle();
        assertTrue(app.get().isDestroyed());
    }

    /** Waits for the tutorial that the dashboard asks for on a worker thread, then closes it. */
    private static void closeTutorial(OriginalCDNMainController main) throws Exception {
        View slider = main.findViewById(com.ixrito.templateoriginalcdn.R.id.slider);
        eventually(() -> slider.getVisibility() == View.VISIBLE);
        main.onBackPressed();
        assertFalse(slider.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theTutorialShowsTheFirstTimeOnly() throws Exception {
        OriginalCDNMainController main = startApp();
        closeTutorial(main);
        int version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionCode;
        eventually(() -> String.valueOf(version).equals(preference("CurrentProfilePreferencesGetCommand", "NewsTutorialDisplayed")));

        BasePlugin.getPluginContext().simulateClickOnMenuItemAsRoot("cdnNewDashboard");
        LauncherTest.idle();
        assertEquals("dashboard/default", LauncherTest.top().getRequest().getName());
        // the dashboard's check of the version seen runs on a worker thread: give it time
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            LauncherTest.idle();
            Thread.sleep(20);
        }
        assertFalse(main.findViewById(com.ixrito.templateoriginalcdn.R.id.slider).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theTransfersOfTheBottomBarKeepTheScreenBelowAfterTheTransfersShortcut() throws Exception {
        OriginalCDNMainController main = startApp();
        closeTutorial(main);
        // the dashboard's shortcut opens the transfers as the first screen
        LauncherTest.top().getView().findViewById(R.id.virement_view).performClick();
        LauncherTest.idle();
        assertEquals("cdnTransfers", LauncherTest.top().getRequest().getMainMenuEntry().getIdentifier());
        LauncherTest.clickRow(LauncherTest.pageMenu(main), "Notes de frais");
        // the bottom bar's transfers open above that page, not as the first screen again
        ((TabLayout) main.findViewById(com.ixrito.templateoriginalcdn.R.id.main_tabbar)).getTabAt(2).select();
        LauncherTest.idle();
        assertEquals("cdnTransfers", LauncherTest.top().getRequest().getMainMenuEntry().getIdentifier());

        main.onBackPressed();
        LauncherTest.idle();
        assertEquals("cdnExpenseReports", LauncherTest.top().getRequest().getMainMenuEntry().getIdentifier());
    }

    @Test
    public void backLogsOutWithAChosenProfileAndLeavesTheAppWithout() throws Exception {
        OriginalCDNMainController main = startApp();
        closeTutorial(main);
        BasePlugin.getPluginContext().sendEvent(EventType.ON_LOGIN.getEvent());
        assertTrue((Boolean) BasePlugin.getPluginContext().getSharedGlobalVariable("isSelectedProfileExist"));

        main.onBackPressed();
        assertNull(BasePlugin.getPluginContext().getSharedGlobalVariable("isSelectedProfileExist"));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        LauncherTest.idle();
        assertTrue(main.isFinishing());
    }
}
