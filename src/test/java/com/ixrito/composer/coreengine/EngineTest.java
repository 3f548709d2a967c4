/*
 * Checks engine behaviour through the PluginContext that BasePlugin returns. It covers Firebase
 * app setup, refusal of unexposed commands, the back stack of screens and inner pages, and whether
 * the activity counts as visible. Navigation tests set the cookie consent preference before
 * LauncherTest.startApp(true). They then compare displayed controllers by identity, calling
 * LauncherTest.idle() after each navigation so fragment changes apply before assertions.
 */
package com.ixrito.composer.coreengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.firebase.FirebaseApp;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.templateoriginalcdn.LauncherTest;
import com.ixrito.templateoriginalcdn.OriginalCDNMainController;
import com.ixrito.templateoriginalcdn.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.alrolix.AlroLixPlugin;
import app.alrolix.screens.MainController;
import testsupport.AppTestCase;

public class EngineTest extends AppTestCase {

    @Test
    public void startSetsUpTheNamedFirebaseAppsFromTheAppSettings() {
        // Each named FirebaseApp must carry the value found under the BP plug-in's configuration
        // key. "alerting" carries the application id and "v_pass" the API key.
        assertEquals(ContextHolder.getInstance().getPluginConfig("BP", "alertingApplicationId"),
                FirebaseApp.getInstance("alerting").getOptions().getApplicationId());
        assertEquals(ContextHolder.getInstance().getPluginConfig("BP", "vPassApiKey"),
                FirebaseApp.getInstance("v_pass").getOptions().getApiKey());
    }

    @Test
    public void aCommandNoPlugInExposesIsRefused() {
        CommandRequest request = CommandRequest.getCommandRequestFromUrl("nobody/offersThis");
        PluginContext context = BasePlugin.getPluginContext();

        // canRunCommand is checked first, then runCommand is still called to see how the failure
        // surfaces.
        assertFalse(context.canRunCommand(request));
        try {
            await(context.runCommand(request));
            // fail() also throws AssertionError, but with no cause. So if the command succeeded,
            // the catch below would still fail on the instanceof check.
            fail();
        } catch (AssertionError e) {
            // Relies on await reporting a failed command as an AssertionError whose cause is the
            // command's exception.
            assertTrue(e.getCause() instanceof CommandException);
        }
    }

    @Test
    public void aNavigationShowsItsScreenAndBackReturnsToTheOneBefore() {
        // the cookie consent was given before: the first screen is the only one
        RuntimeEnvironment.getApplication().getSharedPreferences("COOKIES_PREF", 0).edit()
                .putString("valeur_eu_consent", "accepted").apply();
        OriginalCDNMainController main = LauncherTest.startApp(true);
        PluginContext context = BasePlugin.getPluginContext();
        BaseController first = context.getDisplayedController();

        ActionResult loaded = await(context.navigateTo(new NavigationRequest(AlroLixPlugin.getExposedNavigation("AlroLixController"))));
        // Idling lets the fragment change commit, so isAdded below reflects it.
        LauncherTest.idle();
        assertEquals(ActionResult.ActionResultState.LOADED, loaded.getState());
        assertTrue(context.getDisplayedController() instanceof MainController);
        assertTrue(context.getDisplayedController().isAdded());

        await(context.navigateTo(NavigationRequest.BACK_TO_SCREEN));
        LauncherTest.idle();
        // assertSame checks that back restores the very controller instance shown first, not a new
        // one.
        assertSame(first, context.getDisplayedController());

        // back from the first screen leaves the app
        await(context.navigateTo(NavigationRequest.BACK_TO_SCREEN));
        // Back with only the first screen left finishes the launcher activity instead of
        // navigating.
        assertTrue(main.isFinishing());
    }

    @Test
    public void backFromAnInnerPageOfAnInnerPageShowsTheScreenBeforeThem() {
        RuntimeEnvironment.getApplication().getSharedPreferences("COOKIES_PREF", 0).edit()
                .putString("valeur_eu_consent", "accepted").apply();
        OriginalCDNMainController main = LauncherTest.startApp(true);
        PluginContext context = BasePlugin.getPluginContext();
        BaseController first = context.getDisplayedController();
        await(context.navigateTo(new NavigationRequest(AlroLixPlugin.getExposedNavigation("AlroLixController"))));
        LauncherTest.idle();
        await(context.navigateTo(new NavigationRequest(ExposedNavigationName.getUnsafeExposedNavigationName("cookies/list")).asInnerPage()));
        LauncherTest.idle();
        // Two inner pages are opened on top of the AlroLix screen, one of which is the same screen
        // again.
        await(context.navigateTo(new NavigationRequest(AlroLixPlugin.getExposedNavigation("AlroLixController")).asInnerPage()));
        LauncherTest.idle();

        await(context.navigateTo(NavigationRequest.BACK_TO_SCREEN));
        LauncherTest.idle();
        // A single back pops both inner pages together with the screen they were opened from. Both
        // the displayed controller and the fragment container's content must be the first screen.
        assertSame(first, context.getDisplayedController());
        assertSame(first, main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container));
    }

    @Test
    public void theAppIsVisibleWhileItsLauncherIsStarted() {
        // Before startApp the engine reports the activity as not visible; startApp(false) makes it
        // visible.
        assertFalse(BasePlugin.getPluginContext().isActivityVisible());
        LauncherTest.startApp(false);
        assertTrue(BasePlugin.getPluginContext().isActivityVisible());
    }
}
