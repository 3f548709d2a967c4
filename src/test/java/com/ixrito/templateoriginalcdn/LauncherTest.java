package com.ixrito.templateoriginalcdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.plugincdnwebview.CDNJSBridgeInterface;
import com.ixrito.stubs.bankserver.BankServer;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;
import com.ixrito.templateoriginalcdn.views.CDNSplashView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import testsupport.AppTestCase;

/**
 * The launcher as the app starts it: splash, first screen, bottom bar and tabs, page menu, my
 * space, popups and toasts.
 */
public class LauncherTest extends AppTestCase {

    /**
     * Starts the launcher and lets the splash screen end once the app's start is over: the main
     * menu is loaded and the start event (sent when the out-of-band SDK has been checked) has set
     * up the profiles, which the first screen depends on. On a device the splash's three seconds cover that; here the looper would
     * run the splash's clock out at once.
     */
    public static OriginalCDNMainController startApp(boolean signedIn) {
        OriginalCDNMainController main = launch(null).get();
        idle();
        if (signedIn) {
            BasePlugin.getPluginContext().sendEvent(EventType.ON_LOGIN.getEvent());
        }
        return main;
    }

    private static ActivityController<OriginalCDNMainController> launch(Intent intent) {
        boolean firstStart = profiles().isEmpty();
        Observable<Event> profileChange = profileChange();
        ActivityController<OriginalCDNMainController> app = Robolectric.buildActivity(OriginalCDNMainController.class, intent).setup();
        awaitTheStart(firstStart);
        if (firstStart) {
            // the switch to the initial profile that the start creates
            await(profileChange);
        }
        return app;
    }

    private static List<Integer> profiles() {
        List<Integer> profiles = runProfileCommand("GetAllIdProfilesCommand").getData().getIntegerArrayList("profiles");
        return profiles != null ? profiles : new ArrayList<>();
    }

    /**
     * Waits for the main menu and the start event's profiles, without running the splash's clock.
     *
     * @param firstStart whether there was no profile before the start, which then creates the initial one
     */
    public static void awaitTheStart(boolean firstStart) {
        try {
            // the main menu, which the first screen is opened from, is loaded (the bank's or the shipped one)
            eventually(() -> !BaseTemplate.getApplicationContext().getMainMenuEntries().isEmpty());
            eventually(() -> BasePlugin.getPluginContext().getSharedGlobalVariable("isMultiProfile") != null);
            // the initial profile is created and flagged at the first start, else the last one is taken
            eventually(() -> !firstStart || "true".equals(runProfileCommand(
                    "CurrentProfileGetUserPreferencesCommand", "key", "isInitialProfile").getData().getString("isInitialProfile")));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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

    private static ActionResult runProfileCommand(String key, String... keysAndValues) {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getExposedCommand(key));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            request.getParameters().putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return await(BasePlugin.getPluginContext().runCommand(request));
    }

    /** Launches with the cookie consent given before: the first screen shows once the splash ends. */
    private static ActivityController<OriginalCDNMainController> launchToTheFirstScreen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("COOKIES_PREF", 0).edit()
                .putString("valeur_eu_consent", "accepted").apply();
        ActivityController<OriginalCDNMainController> app = launch(null);
        ViewGroup mainLayout = app.get().findViewById(R.id.mainLayout);
        assertTrue(showsSplash(mainLayout));
        idle();
        assertFalse(showsSplash(mainLayout));
        return app;
    }

    @Test
    public void splashThenDashboardAtTheFirstStart() {
        // the start creates the initial profile: the first screen is the dashboard
        launchToTheFirstScreen();
        assertEquals("dashboard/default", top().getRequest().getName());
        assertEquals("cdnNewDashboard", top().getRequest().getMainMenuEntry().getIdentifier());
    }

    @Test
    public void consentPageAtTheFirstStartStoresTheConsent() throws Exception {
        BankServer bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        try {
            launch(null);
            idle();
            assertEquals("webview/default", top().getRequest().getName());
            WebView webView = top().getView().findViewById(R.id.webPage);
            String url = shadowOf(webView).getLastLoadedUrl();
            String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
            // the page's "accept" button calls the command as the page's script does, with the page's expiry
            assertTrue(page, page.contains("consent('11')") && page.contains("callNative('template/validateConsent'"));
            Matcher expires = Pattern.compile("expires: '([^']+)'").matcher(page);
            assertTrue(expires.find());
            CDNJSBridgeInterface app = (CDNJSBridgeInterface) shadowOf(webView).getJavascriptInterface("CDNApp");
            app.callMethod("template/validateConsent", "{\"nativeActionType\":\"commandRequest\","
                    + "\"parameters\":{\"consentValue\":\"11\",\"expires\":\"" + expires.group(1) + "\"}}");
            eventually(() -> "dashboard/default".equals(top().getRequest().getName()));
            assertEquals("11", RuntimeEnvironment.getApplication().getSharedPreferences("COOKIES_PREF", 0).getString("valeur_eu_consent", null));
        } finally {
            bank.stop();
        }
    }

    @Test
    public void splashEndingInTheBackgroundShowsTheFirstScreenOnceBack() {
        RuntimeEnvironment.getApplication().getSharedPreferences("COOKIES_PREF", 0).edit()
                .putString("valeur_eu_consent", "accepted").apply();
        // opened from a push notification, then left before the splash ends
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), OriginalCDNMainController.class)
                .putExtra(OriginalCDNMainController.IDPROFIL, "123");
        List<Event> notifications = new ArrayList<>();
        nextEvent(EventType.ON_NOTIFICATION_FROM_START).subscribe(notifications::add);
        ActivityController<OriginalCDNMainController> app = launch(fromNotification);
        app.pause();
        idle();

        app.resume();
        idle();
        assertEquals("dashboard/default", top().getRequest().getName());
        assertEquals(1, notifications.size());
    }

    @Test
    public void appLinkTappedWhileTheAppRunsOpensItsPage() {
        ActivityController<OriginalCDNMainController> app = launchToTheFirstScreen();
        assertEquals("dashboard/default", top().getRequest().getName());

        // the browser adds its own extras to the link's intent
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://applink.samplebank.example/comptes/virement"))
                .putExtra("com.android.browser.application_id", "com.android.chrome"));
        idle();
        assertEquals("webview/default", top().getRequest().getName());
        assertTrue(top().getRequest().getParameters().getString("insideUrl").endsWith("/comptes/virement"));
    }

    @Test
    public void severalProfilesStartOnTheProfileChoice() {
        runProfileCommand("AddProfilesCommand", "ProfileName", "Perso");
        runProfileCommand("AddProfilesCommand", "ProfileName", "Pro");
        launchToTheFirstScreen();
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

    /** Lays the screen out (lists make their rows then) and clicks the row that shows the text. */
    public static void clickRow(View screen, String text) {
        View row = findRow(screen, text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
    }

    /** Opens the page menu from the bottom bar and gives its screen. */
    public static View pageMenu(OriginalCDNMainController main) {
        ((TabLayout) main.findViewById(R.id.main_tabbar)).getTabAt(4).select();
        idle();
        return top().getView();
    }

    /** Lays the screen out (lists make their rows then) and gives the view that shows the text, null if none. */
    public static View findRow(View screen, String text) {
        layOut(screen);
        return findText(screen, text);
    }

    /** Lays the screen out on a tall screen, where a view with nothing in it has no height. */
    public static void layOut(View screen) {
        screen.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 320, 4800);
    }

    /** In debug mode: opens the drawer as a swipe does, "Débogage", then its tab that shows the label. */
    public static void openDebugTab(OriginalCDNMainController main, String label) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        idle();
        clickRow(main.findViewById(R.id.menu_fragment_cdn), "Débogage");
        TabLayout tabs = main.findViewById(R.id.tabbar);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (label.contentEquals(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_title)).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        idle();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pageMenuEntryOpensItsSubPageMenu() {
        OriginalCDNMainController main = startApp(true);
        clickRow(pageMenu(main), "Contacts");
        assertEquals("template/subPageMenu", top().getRequest().getName());
        assertEquals("Contacts", ((TextView) top().getView().findViewById(R.id.text_view_pagemenu)).getText().toString());
        clickRow(top().getView(), "Numéros utiles");
        assertEquals("teldatecFeatures/root", top().getRequest().getName());
        assertEquals("numUtiles", top().getRequest().getParameters().getString("pageName"));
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
    public void mySpaceListsTheUserMenu() throws Exception {
        OriginalCDNMainController main = startApp(true);
        main.findViewById(R.id.profil_button_pagemenu).performClick();
        idle();
        assertEquals("template/mySpace", top().getRequest().getName());
        assertEquals("Mon espace", ((TextView) main.findViewById(R.id.titleTextView)).getText());
        RecyclerView entries = top().getView().findViewById(R.id.profil_recycle_list_view);
        // the list is set once the biometrics check (a command) has answered
        eventually(() -> entries.getAdapter() != null && entries.getAdapter().getItemCount() > 0);

        // an entry opens under "Mon espace", whose tabs show and stay when another one is chosen
        clickRow(top().getView(), "Code secret");
        assertEquals("keyboard/changePassword", top().getRequest().getName());
        // the initial profile's "Mes profils" is hidden: no tab
        TabLayout tabs = main.findViewById(R.id.tabbar);
        assertEquals("Code secret", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_title)).getText());
        tabs.getTabAt(2).select();
        idle();
        assertEquals("watchExtension/configuration", top().getRequest().getName());
        assertEquals(View.VISIBLE, tabs.getVisibility());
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
