package com.ixrito.plugincompatibilitycdn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestCase;

/**
 * The older web pages' actions, run by name through the engine.
 */
public class CompatibilityTest extends AppTestCase {

    private static ActionResult run(String key, String... parameters) {
        CommandRequest request = new CommandRequest(CompatibilityCDNPlugin.getExposedCommand(key));
        for (int i = 0; i < parameters.length; i += 2) {
            request.getParameters().putString(parameters[i], parameters[i + 1]);
        }
        return await(BasePlugin.getPluginContext().runCommand(request));
    }

    private static Intent startedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void redirectionsDependOnTheEnvironment() {
        assertEquals("/mobile/instit/xwrinp/identification_appli.xml",
                run("CdnRedirectionsCommand", "action", "session_expiree", "environment", "PRO_PRI").getData().getString("url"));
        assertEquals("/mobile/instit/rich/modules/auth/index.html#event/session_expiree",
                run("CdnRedirectionsCommand", "action", "session_expiree", "environment", "ENT").getData().getString("url"));
        ActionResult unknown = run("CdnRedirectionsCommand", "action", "session_expiree", "environment", "TEST");
        assertEquals(ActionResult.ActionResultState.FAILED, unknown.getState());
        assertEquals("", unknown.getData().getString("url"));
    }

    @Test
    public void mailOpensTheNativeMailComposer() {
        run("MailCommand", "recipient", "conseiller@example.com", "subject", "Rendez-vous", "body", "Bonjour");
        Intent intent = startedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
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
        run("TeldatecActionCommand", "urlTarget", "open_browser?", "url", "https://www.example.com/offre");
        Intent intent = startedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://www.example.com/offre"), intent.getData());
    }
}
