/*
 * Runs each exposed native command by key through the plug-in context and inspects what reaches
 * the system. For the online check that is the result data; for the other commands it is the next
 * activity intent recorded by the Robolectric application shadow. run builds the request from
 * alternating name and value strings, and startedActivity removes and returns the oldest recorded
 * intent, so each test reads intents in the order its commands started them. The claims-app test
 * changes the package manager between two rounds, which switches the commands from the store page
 * to a direct launch.
 */
package com.ixrito.pluginnativefunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestCase;

/**
 * The native functions, run by name through the engine: each one hands the matching intent to the
 * system.
 */
public class NativeFunctionsTest extends AppTestCase {

    /**
     * Parameters alternate name and value, so a pair such as "to" and a number becomes one string
     * parameter; an odd count throws ArrayIndexOutOfBoundsException when the last name is read.
     */
    private static ActionResult run(String key, String... parameters) {
        CommandRequest request = new CommandRequest(NativeFunctionsPlugin.getExposedCommand(key));
        for (int i = 0; i < parameters.length; i += 2) {
            request.getParameters().putString(parameters[i], parameters[i + 1]);
        }
        return await(BasePlugin.getPluginContext().runCommand(request));
    }

    private static Intent startedActivity() {
        Application application = RuntimeEnvironment.getApplication();
        // getNextStartedActivity removes the intent it returns and gives null once none is left,
        // which the URL test uses to show that nothing was started.
        return shadowOf(application).getNextStartedActivity();
    }

    @Test
    public void isOnlineFollowsTheActiveNetwork() {
        // Under Robolectric's default connectivity an active network is present, so the command
        // reports the string "true".
        assertEquals("true", run("NativeIsOnlineCommand").getData().getString("isOnline"));

        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network info to null makes the device look offline; the command still
        // succeeds and reports "false" instead of failing.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        ActionResult offline = run("NativeIsOnlineCommand");
        assertEquals(ActionResult.ActionResultState.SUCCEED, offline.getState());
        assertEquals("false", offline.getData().getString("isOnline"));
    }

    @Test
    public void callOpensTheDialer() {
        // The dial action is expected, not a call, and ACTION_DIAL needs no phone permission.
        assertEquals(ActionResult.ActionResultState.SUCCEED, run("NativeCallCommand", "to", "0612345678").getState());
        Intent intent = startedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals(Uri.parse("tel:0612345678"), intent.getData());
    }

    @Test
    public void smsOpensTheComposerWithItsBody() {
        run("NativeSmsCommand", "to", "0612345678", "body", "Bonjour");
        Intent intent = startedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(Uri.parse("smsto:0612345678"), intent.getData());
        assertEquals("Bonjour", intent.getStringExtra("sms_body"));
    }

    @Test
    public void mailToOpensAMailComposer() {
        run("NativeMailToCommand", "to", "client@example.com", "subject", "RIB", "body", "Mon RIB");
        Intent intent = startedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto", intent.getData().getScheme());
        // The recipient is sent in EXTRA_EMAIL as a string array, so only its first element is
        // compared.
        assertEquals("client@example.com", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("RIB", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Mon RIB", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openUrlSendsOnlyWebAddressesToTheBrowser() {
        run("NativeOpenUrlCommand", "url", "https://www.example.com/agences");
        Intent intent = startedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://www.example.com/agences"), intent.getData());

        // A non-web scheme starts no activity and shows a toast instead, whose text mentions
        // "http".
        run("NativeOpenUrlCommand", "url", "ftp://www.example.com/agences");
        assertNull(startedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("http"));
    }

    @Test
    public void claimsAppIsStartedWhenInstalledOtherwiseItsStorePage() {
        // While no launcher activity is registered for the package, the check reports false and
        // the start command falls back to a store page whose "id" query parameter names the
        // package.
        assertFalse(run("NativeCheckAppliSinistreInstalleeCommand").getData().getBoolean("result"));
        run("NativeStartAppliSinistreCommand");
        Intent store = startedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.cdn", store.getData().getQueryParameter("id"));

        // Registering an activity with a MAIN and LAUNCHER filter under the package lets the
        // package manager resolve a launch intent for it, which moves both commands to the
        // installed case.
        ComponentName launcher = new ComponentName("com.cdn", "com.cdn.MainActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);

        assertTrue(run("NativeCheckAppliSinistreInstalleeCommand").getData().getBoolean("result"));
        run("NativeStartAppliSinistreCommand");
        // This time the started intent targets the package itself instead of a store page.
        assertEquals("com.cdn", startedActivity().getComponent().getPackageName());
    }
}
