/*
 * Runs the compatibility plugin's actions for older web pages through the engine. Parameters are
 * passed as name/value string pairs. The tests check the redirection paths for each environment,
 * the intents started for mail and browser, and whether a link target opens the external browser
 * or loads the page into the web view. Started intents are read from the Robolectric application
 * shadow.
 */
package com.ixrito.plugincompatibilitycdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.plugincdnwebview.navigation.WebViewController;
import com.ixrito.templateoriginalcdn.LauncherTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestCase;

/**
 * The older web pages' actions, run by name through the engine.
 */
public class CompatibilityTest extends AppTestCase {

    /**
     * Needs an even number of arguments, read as name, value pairs.
     */
    private static ActionResult run(String key, String... parameters) {
        CommandRequest request = new CommandRequest(CompatibilityCDNPlugin.getExposedCommand(key));
        for (int i = 0; i < parameters.length; i += 2) {
            request.getParameters().putString(parameters[i], parameters[i + 1]);
        }
        return await(BasePlugin.getPluginContext().runCommand(request));
    }

    private static Intent startedActivity() {
        // Returns the next activity intent that the app started, taking it from Robolectric's
        // queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void redirectionsDependOnTheEnvironment() {
        // The same action maps to a different path depending on the environment: PRO_PRI gives an
        // XML page, while ENT gives a hash route in a rich module.
        assertEquals("/mobile/instit/xwrinp/identification_appli.xml",
                run("CdnRedirectionsCommand", "action", "session_expiree", "environment", "PRO_PRI").getData().getString("url"));
        assertEquals("/mobile/instit/rich/modules/auth/index.html#event/session_expiree",
                run("CdnRedirectionsCommand", "action", "session_expiree", "environment", "ENT").getData().getString("url"));
        // An unknown environment fails and returns an empty url rather than no url.
        ActionResult unknown = run("CdnRedirectionsCommand", "action", "session_expiree", "environment", "TEST");
        assertEquals(ActionResult.ActionResultState.FAILED, unknown.getState());
        assertEquals("", unknown.getData().getString("url"));
    }

    @Test
    public void mailOpensTheNativeMailComposer() {
        run("MailCommand", "recipient", "conseiller@example.com", "subject", "Rendez-vous", "body", "Bonjour");
        Intent intent = startedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        // The recipient is passed as the first element of the EXTRA_EMAIL array.
        assertEquals("conseiller@example.com", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Bonjour", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openBrowserOpensTheValue() {
        run("OpenBrowserCommand", "value", "https://www.example.com/tarifs.pdf");
        Intent intent = startedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://www.example.com/tarifs.pdf"), intent.getData());
    }

    @Test
    public void teldatecActionOpensAnExternalTargetInTheBrowser() {
        // An urlTarget of open_browser? sends the url to an ACTION_VIEW intent instead of the web
        // view.
        run("TeldatecActionCommand", "urlTarget", "open_browser?", "url", "https://www.example.com/offre");
        Intent intent = startedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://www.example.com/offre"), intent.getData());
    }

    @Test
    public void teldatecActionOpensAnInternalPageOfNoMenuEntryInTheWebView() {
        // With consent already given, no consent page covers the screen that the action opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("COOKIES_PREF", 0).edit()
                .putString("valeur_eu_consent", "accepted").apply();
        LauncherTest.startApp(true);
        // An idMenu that matches no menu entry still opens the internal page.
        run("TeldatecActionCommand", "urlTarget", "interne", "url", "/icd/zdb/index.html", "idMenu", "noSuchEntry");
        LauncherTest.idle();

        BaseController top = LauncherTest.top();
        assertTrue(top instanceof WebViewController);
        WebView webView = top.getView().findViewById(com.ixrito.plugincdnwebview.R.id.webPage);
        // The relative url is resolved against the local stub base before it is loaded.
        assertEquals("http://127.0.0.1:18080/icd/zdb/index.html", shadowOf(webView).getLastLoadedUrl());
    }
}
