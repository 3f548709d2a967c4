/*
 * Drives the template's commands end to end: each test starts the launcher with startApp, looks a
 * command up by its exposed name, runs it through the plugin context with string parameters and
 * then checks what it left behind: screens, shared preferences, window flags or started intents.
 * The run and params helpers carry the command calls, and run lets pending work finish before it
 * returns, so the assertions that follow see the command's effects. Within one test, commands read
 * what earlier runs stored, such as tokens and consent, so the order of the runs is what each test
 * checks. One test installs a test AndroidKeyStore provider and removes it again, so the other
 * tests run without a keystore.
 */
package com.ixrito.templateoriginalcdn.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.composer.coreengine.navigation.NavigationManager;
import com.ixrito.templateoriginalcdn.OriginalCDNMainController;
import com.ixrito.templateoriginalcdn.OriginalCDNTemplate;
import com.ixrito.templateoriginalcdn.R;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyStore;
import java.security.Security;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import testsupport.AppTestCase;
import testsupport.TestAndroidKeyStore;

import rx.Observable;

import static com.ixrito.templateoriginalcdn.LauncherTest.idle;
import static com.ixrito.templateoriginalcdn.LauncherTest.startApp;
import static com.ixrito.templateoriginalcdn.LauncherTest.top;

/**
 * The template's commands, run by name through the engine while the launcher shows.
 */
public class TemplateCommandsTest extends AppTestCase {

    /**
     * Runs the command exposed under key with the given parameters copied into its request, and
     * returns its ActionResult. Tests may read the result's state or its data Bundle.
     */
    private static ActionResult run(String key, Bundle parameters) {
        CommandRequest request = new CommandRequest(OriginalCDNTemplate.getExposedCommand(key));
        request.getParameters().putAll(parameters);
        // The command's observable is awaited, so its result, success or FAILED, is settled before
        // the UI work it queued is run.
        ActionResult result = await(BasePlugin.getPluginContext().runCommand(request));
        // Idling after the command finishes lets navigation and view changes it scheduled happen
        // before the caller asserts on them.
        idle();
        return result;
    }

    /**
     * Builds a Bundle of string pairs from an even-length key, value, key, value list. An odd
     * count would index past the end on the last key.
     */
    private static Bundle params(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    @Test
    public void showTutorialShowsTheImages() {
        OriginalCDNMainController main = startApp(true);
        Bundle images = new Bundle();
        // The images parameter is a string array, which params cannot build, so it is filled by
        // hand. One name gives an adapter of one page.
        images.putStringArray("images", new String[]{"new_tuto_home_propri_ecran1"});
        run("ShowTutorialCommand", images);
        assertEquals(View.VISIBLE, main.findViewById(R.id.slider).getVisibility());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.tutorialView)).getAdapter().getCount());
    }

    @Test
    public void openPageMenuOpensTheEntrysSubPage() {
        OriginalCDNMainController main = startApp(true);
        run("OpenPageMenuCommand", params("itemId", "cdnContacts"));
        assertEquals("template/subPage", top().getRequest().getName());
        assertEquals("Aide et contacts", top().getArguments().getString("TITLE_KEY"));
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.mention_legale_textview).getVisibility());
    }

    @Test
    public void consentIsAskedThenStored() {
        startApp(false);
        // without consent the consent page opens above the first screen: looked for among the open screens, whichever lands last
        List<BaseController> screens = ReflectionHelpers.getField(NavigationManager.getInstance(), "mStack");
        assertTrue(screens.stream().anyMatch(screen -> "Consentement cookies".equals(screen.getRequest().getParameters().getString("headerTitle"))));
        run("ValidateConsentCommand", params("consentValue", "accepted", "expires", "2030-01-01T10:00:00Z"));
        SharedPreferences consent = BasePlugin.getPluginContext().getApplication().getSharedPreferences("COOKIES_PREF", 0);
        assertEquals("accepted", consent.getString("valeur_eu_consent", null));
        // The ISO expiry with a Z zone is stored reformatted as a date and time, the form this
        // exact string expects.
        assertEquals("2030-01-01 10:00:00 ", consent.getString("date_expiration_eu_consent", null));
    }

    @Test
    public void consentIsStoredAgainAfterAnExpiryWithAnOffset() {
        startApp(false);
        run("ValidateConsentCommand", params("consentValue", "accepted", "expires", "2030-01-01T10:00:00+01:00"));
        // A second validation with a +01:00 offset overwrites the first one's value, so the stored
        // value must be the refused one.
        run("ValidateConsentCommand", params("consentValue", "refused", "expires", "2030-01-01T10:00:00+01:00"));
        SharedPreferences consent = BasePlugin.getPluginContext().getApplication().getSharedPreferences("COOKIES_PREF", 0);
        assertEquals("refused", consent.getString("valeur_eu_consent", null));
    }

    @Test
    public void pdcTokenSavedMarksTheDeviceEnroledUntilDeleted() {
        startApp(true);
        run("SavePDCTokenCommand", params("pdcToken", "jeton-pdc"));
        // The enrolment check reports both a flag and the saved PDC token, and it must stop
        // reporting after the delete below.
        ActionResult enroled = run("CheckEnrolementBioDeviceCommand", new Bundle());
        assertEquals("true", enroled.getData().getString("isEnroledDevice"));
        assertEquals("jeton-pdc", enroled.getData().getString("jetonPdc"));
        run("DeletePDCTokenCommand", new Bundle());
        assertEquals("false", run("CheckEnrolementBioDeviceCommand", new Bundle()).getData().getString("isEnroledDevice"));
    }

    @Test
    public void bioTokenCountsUntilExpiredOrDeleted() {
        startApp(true);
        Bundle entries = new Bundle();
        entries.putString(OriginalCDNTemplate.TAG_AUTHENT_BIO_TOKEN, "Y2hpZmZyZQ==");
        // The meta's exp_date is a millisecond timestamp one hour ahead (3600000 ms), so the token
        // counts as present.
        entries.putString(OriginalCDNTemplate.TAG_AUTHENT_BIO_META, "{\"exp_date\": " + (System.currentTimeMillis() + 3600000) + "}");
        Bundle set = new Bundle();
        set.putBundle("entries", entries);
        run("CurrentProfileSetUserPreferencesCommand", set);
        assertEquals("true", run("CheckBioTokenAvailableCommand", new Bundle()).getData().getString("isBioTokenPresent"));

        // One second in the past: the same token with this meta must count as absent.
        entries.putString(OriginalCDNTemplate.TAG_AUTHENT_BIO_META, "{\"exp_date\": " + (System.currentTimeMillis() - 1000) + "}");
        run("CurrentProfileSetUserPreferencesCommand", set);
        assertEquals("false", run("CheckBioTokenAvailableCommand", new Bundle()).getData().getString("isBioTokenPresent"));

        entries.putString(OriginalCDNTemplate.TAG_AUTHENT_BIO_META, "{\"exp_date\": " + (System.currentTimeMillis() + 3600000) + "}");
        run("CurrentProfileSetUserPreferencesCommand", set);
        // With a fresh expiry restored, only the delete can make the token absent here.
        run("DeleteBIOTokenCommand", new Bundle());
        assertEquals("false", run("CheckBioTokenAvailableCommand", new Bundle()).getData().getString("isBioTokenPresent"));
    }

    @Test
    public void bioAvailableFollowsTheDevicesBiometrics() {
        startApp(true);
        // The shadow of the app's BiometricManager decides what the device reports, so the
        // command's answer can be flipped both ways.
        ShadowBiometricManager biometrics = Shadow.extract(BasePlugin.getPluginContext().getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(false);
        assertEquals("false", run("CheckBioAvailableOnDeviceCommand", new Bundle()).getData().getString("isBioAvailable"));
        biometrics.setCanAuthenticate(true);
        assertEquals("true", run("CheckBioAvailableOnDeviceCommand", new Bundle()).getData().getString("isBioAvailable"));
    }

    @Test
    public void bioTokensNeedTheKeystore() {
        startApp(true);
        // no Keystore here: saving and reading the biometric token fail, nothing is stored
        assertEquals(ActionResult.ActionResultState.FAILED,
                run("SaveBIOTokenCommand", params("bioToken", "jeton-bio", "bioMeta", "{}")).getState());
        // The failed save must leave no token behind for the availability check to find.
        assertEquals("false", run("CheckBioTokenAvailableCommand", new Bundle()).getData().getString("isBioTokenPresent"));
        // nor a token stored with its IV is read back: no Keystore key to decrypt it
        Bundle entries = new Bundle();
        entries.putString(OriginalCDNTemplate.TAG_AUTHENT_BIO_TOKEN, "Y2hpZmZyZQ==");
        entries.putString(OriginalCDNTemplate.TAG_AUTHENT_BIO_ENCRYPT_IV, "AAAAAAAAAAAAAAAAAAAAAA==");
        Bundle set = new Bundle();
        set.putBundle("entries", entries);
        run("CurrentProfileSetUserPreferencesCommand", set);
        // A token and IV stored directly as preferences still fail to read back, since no key
        // exists to decrypt them.
        assertEquals(ActionResult.ActionResultState.FAILED, run("GetBioTokenCommand", new Bundle()).getState());
    }

    @Test
    public void aFailedNewBioEnrolmentKeepsThePreviousKey() throws Exception {
        startApp(true);
        TestAndroidKeyStore.install();
        try {
            // the key of a previous enrolment, under the alias GetBioTokenCommand reads
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(OriginalCDNTemplate.TAG_SECRET_KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).build());
            SecretKey previous = generator.generateKey();
            // a new enrolment whose prompt the user cancels
            CommandRequest request = new CommandRequest(OriginalCDNTemplate.getExposedCommand("SaveBIOTokenCommand"));
            request.getParameters().putAll(params("bioToken", "jeton-bio", "bioMeta", "{}"));
            // cache() makes the subscription started below and the later await share one run of
            // the command. Without it, await would subscribe again and run the save a second time.
            Observable<ActionResult> saved = BasePlugin.getPluginContext().runCommand(request).cache();
            // Subscribing now starts the save, so its biometric prompt is shown before the test
            // answers it.
            saved.subscribe();
            eventually(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
            // Cancelling the prompt ends the new enrolment in failure.
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Annuler");
            assertEquals(ActionResult.ActionResultState.FAILED, await(saved).getState());
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // The key under the alias is still the earlier one, so the failed enrolment replaced
            // nothing.
            assertEquals(previous, keyStore.getKey(OriginalCDNTemplate.TAG_SECRET_KEY_NAME, null));
        } finally {
            // Removing the provider in finally keeps later tests, such as
            // bioTokensNeedTheKeystore, without a keystore even if an assertion failed.
            Security.removeProvider("AndroidKeyStore");
        }
    }

    @Test
    public void secureFlagFollowsTheCommands() {
        OriginalCDNMainController main = startApp(true);
        run("ActivateSecureFlagCommand", new Bundle());
        // The window's flags are a bit set, so only the FLAG_SECURE bit is tested, both here and
        // after deactivation.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        run("DesactivateSecureFlagCommand", new Bundle());
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void simulatorsAndIndexCommandsOpenTheirPages() {
        OriginalCDNMainController main = startApp(true);
        run("SimulateurLivretEpargneCommand", new Bundle());
        // The simulator command works by selecting the cdnSimulators main-menu entry.
        assertTrue(MenuEntryHelper.getMenuEntryByIdentifier("cdnSimulators", BaseTemplate.getApplicationContext().getMainMenuEntries()).isSelected());

        run("indexRendezvousCommand", new Bundle());
        // The rendezvous page's URL keeps its {wsBaseUrl} placeholder in the request's parameters.
        assertEquals("{wsBaseUrl}/icd/zcl/rendezvous/index.html", top().getRequest().getParameters().getString("insideUrl"));
        run("IndexSouscrireProdHasAuthCommand", new Bundle());
        assertEquals("Souscription", top().getRequest().getParameters().getString("headerTitle"));

        // The value is a query-like string whose email and subject parts become the mail intent's
        // recipient and subject.
        run("indexMailTabCommand", params("value", "email=conseiller@bank.example&subject=Rendez-vous"));
        // The command starts an activity instead of navigating, so the intent is taken from the
        // shadow application's started activities.
        Intent mail = shadowOf(main.getApplication()).getNextStartedActivity();
        assertNotNull(mail);
        assertEquals("conseiller@bank.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Rendez-vous", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
