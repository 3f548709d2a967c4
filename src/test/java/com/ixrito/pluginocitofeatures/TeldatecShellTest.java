/*
 * Drives the app from its launcher start into the older app's shell and checks which fragment,
 * loaded URL, dialog or started intent each user action leads to. Each test builds on startApp,
 * then on the chain fromMenu, shell, content and drawer: a main-menu click makes a
 * TeldatecController the top screen, shell() takes the ContentActivity from that controller's
 * children, and content() reads whatever fragment sits in main_content. Tests that reach the
 * network start a BankServer only around those calls and stop it in a finally block. The web page
 * tests call the shadow WebViewClient's callbacks directly to feed it URLs and errors, with no
 * real loading.
 */
package com.ixrito.pluginocitofeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.plugindashboardcdn.business.MenuHomeSettings.MENU_HOME_CATEGORIE;
import com.ixrito.pluginocitofeatures.navigation.TeldatecController;
import com.ixrito.stubs.bankserver.BankServer;
import com.ixrito.templateoriginalcdn.LauncherTest;
import com.ixrito.templateoriginalcdn.OriginalCDNMainController;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.ContentActivity;
import com.teldatec.cdn.activity.bean.BottinPOI;
import com.teldatec.cdn.activity.bean.MenuHomeSettings;
import com.teldatec.cdn.activity.content.AgenceContent;
import com.teldatec.cdn.activity.content.ConseillerContent;
import com.teldatec.cdn.activity.content.DetailsAgenceContent;
import com.teldatec.cdn.activity.content.HomeContent;
import com.teldatec.cdn.activity.content.PersonnalisationContent;
import com.teldatec.cdn.activity.content.WebContent;
import com.teldatec.cdn.activity.menu.MenuFragment;
import com.teldatec.cdn.activity.nous_suivre.NousSuivreContent;
import com.teldatec.cdn.activity.numeros_utiles.NumerosUtiles;
import com.teldatec.cdn.activity.numeros_utiles.OppositionController;
import com.teldatec.cdn.activity.singleton.InitParamsSingleton;
import com.teldatec.cdn.activity.singleton.TauxSingleton;
import com.teldatec.cdn.activity.webservice.CartoBottinWebService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import testsupport.AppTestCase;

/**
 * The older app's screens, opened as a user opens them from the app's start: an entry of the main
 * menu (or a tile of the dashboard) navigates to "teldatecFeatures/root" with a page name, whose
 * controller shows the shell (ContentActivity); the shell's own menu opens its other pages.
 */
public class TeldatecShellTest extends AppTestCase {

    /**
     * Base of every expected page URL below; each assert compares the web view's last loaded URL
     * with this base plus a path.
     */
    static final String WS = "http://127.0.0.1:18080";

    /**
     * Main controller from the launcher; tests grant permissions through its application, read
     * started intents through its shadow and install packages through its package manager.
     */
    OriginalCDNMainController main;

    /**
     * The app as the launcher starts it, signed in (the cookie consent was given before), once its
     * first screen shows and the main menu, which loads on the side after the sign-in, is there.
     */
    @Before
    public void startApp() throws Exception {
        // Written before the launch, so the app already finds consent recorded when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("COOKIES_PREF", 0).edit()
                .putString("valeur_eu_consent", "accepted").apply();
        main = LauncherTest.startApp(true);
        // The useful-numbers entry marks that the main menu has loaded; without this wait,
        // fromMenu could click an entry that is not there yet.
        eventually(() -> LauncherTest.top() != null && MenuEntryHelper.getMenuEntryByIdentifier("cdnUsefulNumbers",
                BaseTemplate.getApplicationContext().getMainMenuEntries()) != null);
        // Drains work still queued after the wait, so each test starts from a settled screen.
        LauncherTest.idle();
    }

    /** A click on the main menu's entry; gives the shell that its controller shows. */
    static ContentActivity fromMenu(String identifier) {
        // Goes through the plug-in context's simulated click, so the entry's own navigation runs.
        BasePlugin.getPluginContext().simulateClickOnMenuItem(identifier);
        // Runs the navigation and its fragment transactions before shell() inspects the top
        // controller.
        LauncherTest.idle();
        return shell();
    }

    /**
     * Fails with the top controller's text when it is not a TeldatecController; otherwise returns
     * the fragment at teldatecContent, which is null if none has been added.
     */
    static ContentActivity shell() {
        BaseController top = LauncherTest.top();
        assertTrue(String.valueOf(top), top instanceof TeldatecController);
        return (ContentActivity) top.getChildFragmentManager().findFragmentById(R.id.teldatecContent);
    }

    /** The content the shell shows: MainActivity adds it to its main_content container. */
    static Fragment content(ContentActivity shell) {
        // Idles first, so a transaction started by a click or goToPage is committed before the
        // lookup.
        LauncherTest.idle();
        // The content lives in the shell's parent manager, not its child manager; the result is
        // null when no page was shown, which anUnknownPageNameOpensTheShellWithoutContent relies
        // on.
        return shell.getParentFragmentManager().findFragmentById(R.id.main_content);
    }

    /** A choice in the shell's own menu (the drawer), as its rows report a touch. */
    static Fragment drawer(ContentActivity shell, int page) {
        ((MenuFragment) shell.getChildFragmentManager().findFragmentById(R.id.menuFragment)).onItemSelect(page);
        // Calls the menu fragment's selection handler with the page constant directly, skipping
        // its rows.
        return content(shell);
    }

    /**
     * Works only once the page's view exists; every web page tested here holds its WebView under
     * web_webView.
     */
    static WebView webView(Fragment page) {
        return page.getView().findViewById(R.id.web_webView);
    }

    @Test
    public void usefulNumbersOpenFromTheMenuAndTheirOppositionRowShowsTheRatesFileLoadedAtStartAndCallsThroughItsPopUp() throws Exception {
        // The server runs only while the start event loads the rates file; stopping it in finally
        // frees the default port even if the wait times out.
        BankServer server = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        try {
            // Sending ON_START is what makes the app fetch the rates; the wait below ends when the
            // opposition text has been stored.
            BasePlugin.getPluginContext().sendEvent(EventType.ON_START.getEvent());
            eventually(() -> TauxSingleton.getInstance().getOppoCBTexte() != null);
        } finally {
            server.stop();
        }
        // The useful-numbers entry opens straight onto the NumerosUtiles page, with no drawer
        // step.
        Fragment numbers = content(fromMenu("cdnUsefulNumbers"));
        assertTrue(numbers instanceof NumerosUtiles);

        // Takes the first RecyclerView found depth-first in the page.
        RecyclerView rows = findView(numbers.getView(), RecyclerView.class);
        // Row 0 must already be laid out; otherwise findViewHolderForAdapterPosition returns null
        // and the click fails.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        LauncherTest.idle();
        // The row's click pushes the opposition screen as the new top controller.
        BaseController opposition = LauncherTest.top();
        assertTrue(opposition instanceof OppositionController);
        // This text comes from the rates file fetched at start, so it shows that the file loaded
        // before the screen opened.
        assertEquals("Faites opposition sur votre carte, 24 h/24 et 7 j/7.",
                ((TextView) opposition.getView().findViewById(R.id.oppoCBTexte)).getText().toString());

        // the cheque opposition's call pop-up shows its two buttons: "Appeler" dials the centre's number
        // of that file, "Annuler" closes the pop-up
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Rows are found and clicked by their visible text.
        LauncherTest.clickRow(opposition.getView(), "Appeler (chèque)");
        // The pop-up is the latest dialog shown; its decor view is searched for the two buttons.
        View popUp = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A height above zero shows the cancel row was laid out, not merely present.
        assertTrue(LauncherTest.findRow(popUp, "Annuler").getHeight() > 0);
        LauncherTest.clickRow(popUp, "Appeler");
        // getNextStartedActivity removes the intent from the shadow's queue, so each later read
        // sees the next one.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+33 9 69 32 00 90", call.getDataString());
        LauncherTest.clickRow(popUp, "Annuler");
        // Cancel closes the same latest dialog, so it is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Depth-first, parent before children, returning the first match (the start view itself
     * included) or null when nothing matches.
     */
    static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theShellsMenuOpensTheFeaturesHomeWhoseBalanceButtonOpensTheBalancePage() {
        // Opens the shell through the follow-us entry, then switches its content to the features
        // home through the drawer.
        Fragment home = drawer(fromMenu("cdnFollowUs"), ContentActivity.CONTENT_HOME);
        assertTrue(home instanceof HomeContent);

        home.getView().findViewById(R.id.home_bt_solde).performClick();
        // Reads the shell again after the click, because the click replaces the content fragment.
        Fragment balance = content(shell());
        assertTrue(balance instanceof WebContent);
        // The balance page is a WebContent whose pageTarget records which page constant it shows.
        assertEquals(ContentActivity.CONTENT_SOLDE, ((WebContent) balance).pageTarget);
        // The new-transfer button is hidden on this page; isShown is false if the view or any
        // parent is not visible.
        assertFalse(balance.getView().findViewById(R.id.button_nouveau_virement).isShown());
    }

    @Test
    public void theShellsTransfersPageOpensTheBanksTransferPageAndItsTabTheFollowUp() {
        Fragment transfers = drawer(fromMenu("cdnUsefulNumbers"), ContentActivity.CONTENT_VIREMENT);
        assertTrue(transfers instanceof WebContent);
        // On the transfers page the web view has loaded the transfer page from the base address.
        assertEquals(WS + "/cdn/Virement.html", shadowOf(webView(transfers)).getLastLoadedUrl());

        TextView followUp = transfers.getView().findViewById(R.id.button_suivi_virement);
        assertTrue(followUp.isShown());
        assertEquals("Suivi des virements", followUp.getText().toString());
        // The follow-up tab reloads the same web view, so the same lookup returns the new URL.
        followUp.performClick();
        assertEquals(WS + "/cdn/SuiviVirement.html", shadowOf(webView(transfers)).getLastLoadedUrl());
    }

    @Test
    public void theBanksPagesLinksOpenTheAppsPagesTheDialerAndHome() {
        ContentActivity shell = fromMenu("cdnUsefulNumbers");
        // Held in a variable because the later steps use the shell's header.
        Fragment accounts = drawer(shell, ContentActivity.CONTENT_COMPTE);
        WebView web = webView(accounts);
        assertEquals(WS + "/cdn/Compte.html", shadowOf(web).getLastLoadedUrl());

        // True means the client handles the native link itself; it loads the credits page in the
        // same web view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "native://indexCreditHTML4"));
        assertEquals(WS + "/cdn/Credits.html", shadowOf(web).getLastLoadedUrl());

        // tel: links are also handled by the client, which starts a dial intent with the same URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0320123456"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0320123456", dial.getDataString());

        // the bank's sign-in says authent_OK: the header's sign-out button shows, and authent_KO hides it
        View signOut = shell.getView().findViewById(R.id.header_btDeco);
        // Each native authentication link is handled (true) and changes the button's visibility at
        // once.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "native://authent_OK"));
        assertTrue(signOut.isShown());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "native://authent_KO"));
        assertFalse(signOut.isShown());

        // Starting to load the return-home page switches the shell's content to HomeContent.
        shadowOf(web).getWebViewClient().onPageStarted(web, WS + "/cdn/retourHome.html", null);
        assertTrue(content(shell) instanceof HomeContent);
    }

    @Test
    public void aPageThatFailsToLoadShowsTheConnectionErrorWhoseButtonClosesIt() {
        // Name of the app's screen before the shell opens; the closing button must lead back to
        // it.
        String firstScreen = LauncherTest.top().getRequest().getName();
        Fragment credits = drawer(fromMenu("cdnUsefulNumbers"), ContentActivity.CONTENT_CREDITS);
        WebView web = webView(credits);
        // Both callbacks are sent, error first, then page finished, in the order a failed load
        // produces them.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", WS + "/cdn/Credits.html");
        shadowOf(web).getWebViewClient().onPageFinished(web, WS + "/cdn/Credits.html");

        // The connection error is the latest AlertDialog shown.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pas de connexion internet", shadowOf(error).getMessage().toString());
        // closing the page goes back through the shell's history: past its home, to the app's screen
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LauncherTest.idle();
        // The same screen name as before proves every shell page was left.
        assertEquals(firstScreen, LauncherTest.top().getRequest().getName());
    }

    @Test
    public void theClubEntryOfTheMenuFetchesTheInitParametersFromOds() throws Exception {
        // The server runs only while the club entry fetches its parameters; the stored values stay
        // after it stops.
        BankServer server = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        try {
            fromMenu("cdnNorplus");
            // Waits until the stored package name equals the one in the server's data.
            eventually(() -> "fr.exemple.sinistres".equals(InitParamsSingleton.getInstance().getAndroidPackage()));
        } finally {
            server.stop();
        }
        // Read after the server stopped, so it shows the flag was kept from the same fetch.
        assertTrue(InitParamsSingleton.getInstance().isSinistreActivated());
    }

    @Test
    public void anUnknownPageNameOpensTheShellWithoutContent() {
        // Targets the plug-in's exposed root controller directly, with a page name no page
        // matches.
        NavigationRequest request = new NavigationRequest(TeldatecFeaturesPlugin.getExposedNavigation("TeldatecFeaturesRootController"));
        request.getParameters().putString("pageName", "inconnu");
        // The returned Observable is subscribed; the test checks the top controller, not the
        // ActionResult.
        BasePlugin.getPluginContext().navigateTo(request).subscribe(new DefaultObserver<ActionResult>());
        LauncherTest.idle();
        // The shell opens but adds nothing to main_content.
        assertNull(content(shell()));
    }

    @Test
    public void theAdviserEntryOpensTheAccountsUntilTheAdviserIsKnownThenItsCard() {
        // Helper from TeldatecFeaturesTest that stores the given key and value pairs in the
        // preferences.
        TeldatecFeaturesTest.preferences("hasInformations", "false");
        // While hasInformations is false, the adviser entry shows the accounts web page.
        Fragment accounts = content(fromMenu("cdnAdvisor"));
        assertTrue(accounts instanceof WebContent);
        assertEquals(WS + "/cdn/Compte.html", shadowOf(webView(accounts)).getLastLoadedUrl());

        TeldatecFeaturesTest.preferences("hasInformations", "true", "conseillerPrenom", "Claire", "conseillerNom", "Martin",
                "conseillerTelephone", "0320000000", "conseillerEmail", "claire.martin@exemple.fr");
        // Both the preferences and the set-adviser command come before the second click, which
        // then shows the adviser's card.
        TeldatecFeaturesTest.run("TeldatecSetConseillerInfoCommand", TeldatecFeaturesTest.adviser());
        Fragment adviser = content(fromMenu("cdnAdvisor"));
        assertTrue(adviser instanceof ConseillerContent);
        String card = ((TextView) adviser.getView().findViewById(R.id.conseiller_text_coord_conseiller)).getText().toString();
        // The card starts with first and last name on their own line and ends with the e-mail
        // address.
        assertTrue(card, card.startsWith("Claire Martin\n"));
        assertTrue(card, card.endsWith("claire.martin@exemple.fr"));
    }

    @Test
    public void theAdvisersButtonsCallAfterConfirmingMailAndOpenTheAppointmentPage() {
        TeldatecFeaturesTest.preferences("hasInformations", "true", "conseillerPrenom", "Claire", "conseillerNom", "Martin",
                "conseillerTelephone", "0320000000", "conseillerEmail", "claire.martin@exemple.fr");
        // Granted before the call button, as the call asserted below is ACTION_CALL.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Fragment adviser = content(fromMenu("cdnAdvisor"));

        adviser.getView().findViewById(R.id.conseiller_bt_appel_conseiller).performClick();
        LauncherTest.idle();
        // Calling waits for the confirmation dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LauncherTest.idle();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The stored national number is dialed in international form: the leading 0 becomes +33
        // and the rest is spaced into groups.
        assertEquals("tel:+33 3 20 00 00 00", call.getDataString());

        adviser.getView().findViewById(R.id.conseiller_bt_mail_conseiller).performClick();
        // Mailing also waits for a confirmation, then starts an intent that carries the send
        // intent in EXTRA_INTENT, as a chooser does.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LauncherTest.idle();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("claire.martin@exemple.fr", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        adviser.getView().findViewById(R.id.conseiller_bt_rdv_conseiller).performClick();
        LauncherTest.idle();
        // The appointment button opens the generic web view screen, passing the page through its
        // insideUrl parameter.
        assertEquals("webview/default", LauncherTest.top().getRequest().getName());
        assertEquals(WS + "/cdn/rdvConseiller.html", LauncherTest.top().getRequest().getParameters().getString("insideUrl"));
    }

    @Test
    public void aProfessionalClientWithANameIsOfferedTheProfessionalAdvisersLine() {
        // A company name (raisonSociale) beside the client name selects the professional advisers'
        // line.
        TeldatecFeaturesTest.preferences("hasInformations", "true", "raisonSociale", "Boulangerie Martin", "nom", "Martin",
                "conseillerPrenom", "Claire", "conseillerNom", "Martin", "conseillerTelephone", "0320000000");
        Fragment adviser = content(fromMenu("cdnAdvisor"));
        // The professional line's call button is visible and the private clients' one is gone.
        assertEquals(View.VISIBLE, adviser.getView().findViewById(R.id.conseiller_bt_appel_asso).getVisibility());
        assertEquals(View.GONE, adviser.getView().findViewById(R.id.conseiller_bt_appel_particulier).getVisibility());
    }

    @Test
    public void advisorOrAccountOffersTheAccountsUntilTheAdviserIsKnownThenOpensTheAdviserPage() {
        // One request is built once and run twice, each time against different preferences.
        CommandRequest request = new CommandRequest(TeldatecFeaturesPlugin.getExposedCommand("AdvisorOrAccountCommand"));
        TeldatecFeaturesTest.preferences("hasInformations", "false");
        // With no adviser known, the command shows a dialog offering the accounts.
        BasePlugin.getPluginContext().runCommand(request).subscribe(new DefaultObserver<ActionResult>());
        LauncherTest.idle();
        // That dialog has its own positiveButton view, not the AlertDialog's buttons.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        LauncherTest.idle();
        // Accepting it opens the screen tied to the accounts menu entry.
        assertEquals("cdnAccounts", LauncherTest.top().getRequest().getMainMenuEntry().getIdentifier());

        TeldatecFeaturesTest.preferences("hasInformations", "true");
        BasePlugin.getPluginContext().runCommand(request).subscribe(new DefaultObserver<ActionResult>());
        LauncherTest.idle();
        BaseController controller = LauncherTest.top();
        assertTrue(controller instanceof TeldatecController);
        // With hasInformations true, the same command opens the shell set to show the adviser
        // page.
        assertEquals("conseiller", ((TeldatecController) controller).getPageToShow());
    }

    @Test
    public void legalNoticesOpenFromTheShellsMenuOnTheBanksPage() {
        Fragment mentions = drawer(fromMenu("cdnUsefulNumbers"), ContentActivity.CONTENT_MENTION);
        assertTrue(mentions instanceof WebContent);
        // The legal notices are a web page loaded from the base address.
        assertEquals(WS + "/cdn/mentions-legales.html", shadowOf(webView(mentions)).getLastLoadedUrl());
    }

    @Test
    public void followUsOpensTheBanksFacebookPage() {
        Fragment followUs = content(fromMenu("cdnFollowUs"));
        // The follow-us entry shows its page directly in the shell.
        assertTrue(followUs instanceof NousSuivreContent);
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(main.getPackageManager()).installPackage(facebook);
        followUs.getView().findViewById(R.id.button_facebook).performClick();

        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The expected URI wraps the page address taken from the plug-in's urlFacebook
        // configuration.
        assertEquals("fb://facewebmodal/f?href=" + TeldatecFeaturesPlugin.getConfiguration("urlFacebook"), page.getDataString());
    }

    /** The home tiles as saved in the current profile's preferences ("menu_settings"). */
    private static MenuHomeSettings savedTiles() {
        CommandRequest get = new CommandRequest(TeldatecFeaturesPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        get.getParameters().putString("key", "menu_settings");
        return new Gson().fromJson(await(BasePlugin.getPluginContext().runCommand(get)).getData().getString("menu_settings"), MenuHomeSettings.class);
    }

    /**
     * Depth-first, parent before children; comparing with tag.equals lets views without a tag
     * pass, but the tag argument must not be null.
     */
    static View withTag(View view, Object tag) {
        if (tag.equals(view.getTag())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theDashboardsPersonalisationTileOpensTheTilesAndMovingOneSavesTheNewOrder() throws Exception {
        BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnNewDashboard");
        LauncherTest.idle();
        // Dashboard tiles are tagged with their category's ordinal, boxed as an Integer, so only
        // an Integer tag equals it.
        withTag(LauncherTest.top().getView(), MENU_HOME_CATEGORIE.PERSONNALISATION.ordinal()).performClick();
        LauncherTest.idle();
        Fragment screen = content(shell());
        assertTrue(screen instanceof PersonnalisationContent);
        PersonnalisationContent personalisation = (PersonnalisationContent) screen;
        // The tiles are saved asynchronously; waiting here gives the order before the move.
        eventually(() -> savedTiles() != null);
        MenuHomeSettings before = savedTiles();

        // The sort button is pressed before and after the drop, bracketing the move; the second
        // press leads to the save.
        personalisation.getView().findViewById(R.id.btn_tri).performClick();
        // Moves the tile at position 0 to position 1, so the first two tiles swap.
        personalisation.drop(0, 1);
        personalisation.getView().findViewById(R.id.btn_tri).performClick();

        // Waits until the saved settings are marked as edited, meaning the new order has been
        // written.
        eventually(() -> savedTiles().isHasBeenEdited());
        // For example, if the tiles were A then B before, the saved list now starts with B then A.
        assertEquals(before.getCurrentList().get(1).getId(), savedTiles().getCurrentList().get(0).getId());
        assertEquals(before.getCurrentList().get(0).getId(), savedTiles().getCurrentList().get(1).getId());
    }

    @Test
    public void withoutPlayServicesTheAgenciesLeaveTheMainMenuAndAnAgencyOfTheDirectoryOpensItsDetails() throws Exception {
        // The agency localisation entry is absent from the main menu, yet the shell's drawer still
        // opens the agencies page.
        assertNull(MenuEntryHelper.getMenuEntryByIdentifier("cdnAgencyLocalisation", BaseTemplate.getApplicationContext().getMainMenuEntries()));
        ContentActivity shell = fromMenu("cdnUsefulNumbers");
        assertTrue(drawer(shell, ContentActivity.CONTENT_AGENCE) instanceof AgenceContent);

        // the agencies near the phone, as the map asks the directory for them; a touch on one
        // opens its details page
        CartoBottinWebService directory = new CartoBottinWebService();
        // Position and mask are set before the query, which returns the agencies for that
        // position.
        directory.setLatitude(50.63);
        directory.setLongitude(3.06);
        directory.setMask("1______");
        ArrayList<BottinPOI> agencies;
        BankServer server = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        try {
            // The server runs only during the directory query; the result list stays in memory
            // afterwards.
            agencies = directory.getPoiForCurrentLocation(main);
        } finally {
            server.stop();
        }
        Bundle extra = new Bundle();
        // The first agency of the result is passed to the page as a serializable extra under the
        // key it reads.
        extra.putSerializable(AgenceContent.EXTRA_POI, agencies.get(0));
        // Opens the details page the way a touch on an agency does.
        shell.goToPage(ContentActivity.CONTENT_DETAILS_AGENCE, extra, true);

        Fragment details = content(shell);
        assertTrue(details instanceof DetailsAgenceContent);
        // The name shown comes from the first agency of the server's data.
        assertEquals("AGENCE LILLE GRAND PLACE", ((TextView) details.getView().findViewById(R.id.detailsAgence_name)).getText().toString());
    }

    @Test
    public void withoutPlayServicesTheAgenciesTabsAndPositionButtonKeepThePage() {
        ContentActivity shell = fromMenu("cdnUsefulNumbers");
        Fragment agencies = drawer(shell, ContentActivity.CONTENT_AGENCE);
        // The cash machine tab, the agency tab and the position button are clicked in turn; none
        // of them replaces the page.
        agencies.getView().findViewById(R.id.agence_bt_dab).performClick();
        agencies.getView().findViewById(R.id.agence_bt_agence).performClick();
        agencies.getView().findViewById(R.id.agence_bt_geoloc).performClick();
        assertTrue(content(shell) instanceof AgenceContent);
    }
}
