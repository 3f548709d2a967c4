package com.ixrito.pluginocitofeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreengine.navigation.NavigationManager;
import com.ixrito.pluginocitofeatures.navigation.TeldatecController;
import com.ixrito.stubs.bankserver.BankServer;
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

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import testsupport.AppTestCase;

/**
 * The older app's screens, opened as the app's menu opens them: the "teldatecFeatures/root"
 * screen with a page name, which shows the shell (ContentActivity) and its content.
 */
public class TeldatecShellTest extends AppTestCase {

    private HostActivity host;

    private Fragment navigate(NavigationRequest request) {
        if (host == null) {
            host = Robolectric.buildActivity(HostActivity.class).setup().get();
            NavigationManager.getInstance().setNavigationDelegate(host);
        }
        BasePlugin.getPluginContext().navigateTo(request).subscribe(new DefaultObserver<ActionResult>());
        shadowOf(Looper.getMainLooper()).idle();
        return host.getSupportFragmentManager().findFragmentById(HostActivity.CONTAINER);
    }

    private ContentActivity open(String pageName) {
        NavigationRequest request = new NavigationRequest(TeldatecFeaturesPlugin.getExposedNavigation("TeldatecFeaturesRootController"));
        request.getParameters().putString("pageName", pageName);
        Fragment controller = navigate(request);
        assertTrue(controller instanceof TeldatecController);
        return (ContentActivity) controller.getChildFragmentManager().findFragmentById(R.id.teldatecContent);
    }

    /** The content the shell shows: MainActivity adds it to its main_content container. */
    private static Fragment content(ContentActivity shell) {
        shadowOf(Looper.getMainLooper()).idle();
        return shell.getParentFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void usefulNumbersOpenFromTheRootNavigation() {
        assertTrue(content(open("numUtiles")) instanceof NumerosUtiles);
    }

    @Test
    public void homeOpensAndTheShellsMenuOpensTheChosenPage() {
        ContentActivity shell = open("home");
        assertTrue(content(shell) instanceof HomeContent);

        ((MenuFragment) shell.getChildFragmentManager().findFragmentById(R.id.menuFragment)).onItemSelect(ContentActivity.CONTENT_NUMERO);
        assertTrue(content(shell) instanceof NumerosUtiles);
    }

    @Test
    public void theClubEntryOfTheMenuFetchesTheInitParametersFromOds() throws Exception {
        ContentActivity shell = open("home");
        BankServer server = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        try {
            ((MenuFragment) shell.getChildFragmentManager().findFragmentById(R.id.menuFragment)).onItemSelect(ContentActivity.CONTENT_NORPLUS_CASHBACK);
            TeldatecFeaturesTest.waitFor(() -> "fr.exemple.sinistres".equals(InitParamsSingleton.getInstance().getAndroidPackage()));
        } finally {
            server.stop();
        }
        assertTrue(InitParamsSingleton.getInstance().isSinistreActivated());
    }

    @Test
    public void anUnknownPageNameOpensTheShellWithoutContent() {
        assertNull(content(open("inconnu")));
    }

    @Test
    public void oppositionShowsTheCardTextOfTheRatesFileLoadedAtStart() throws Exception {
        BankServer server = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        try {
            BasePlugin.getPluginContext().sendEvent(EventType.ON_START.getEvent());
            TeldatecFeaturesTest.waitFor(() -> TauxSingleton.getInstance().getOppoCBTexte() != null);
        } finally {
            server.stop();
        }
        Fragment opposition = navigate(new NavigationRequest(TeldatecFeaturesPlugin.getExposedNavigation("OppositionController")));

        assertTrue(opposition instanceof OppositionController);
        assertEquals("Faites opposition sur votre carte, 24 h/24 et 7 j/7.",
                ((TextView) opposition.getView().findViewById(R.id.oppoCBTexte)).getText().toString());
    }

    @Test
    public void theAdviserPageShowsTheAdviserCardOnceTheAdviserIsKnown() {
        TeldatecFeaturesTest.preferences("conseillerPrenom", "Claire", "conseillerNom", "Martin",
                "conseillerTelephone", "0320000000", "conseillerEmail", "claire.martin@exemple.fr");
        TeldatecFeaturesTest.run("TeldatecSetConseillerInfoCommand", TeldatecFeaturesTest.adviser());
        Fragment adviser = content(open("conseiller"));

        assertTrue(adviser instanceof ConseillerContent);
        String card = ((TextView) adviser.getView().findViewById(R.id.conseiller_text_coord_conseiller)).getText().toString();
        assertTrue(card, card.startsWith("Claire Martin\n"));
        assertTrue(card, card.endsWith("claire.martin@exemple.fr"));
    }

    @Test
    public void advisorOrAccountOpensTheAdviserPageOnceTheAdviserIsKnown() {
        navigate(new NavigationRequest(TeldatecFeaturesPlugin.getExposedNavigation("OppositionController")));
        TeldatecFeaturesTest.run("TeldatecSetConseillerInfoCommand", TeldatecFeaturesTest.adviser());
        CommandRequest request = new CommandRequest(TeldatecFeaturesPlugin.getExposedCommand("AdvisorOrAccountCommand"));
        BasePlugin.getPluginContext().runCommand(request).subscribe(new DefaultObserver<ActionResult>());
        shadowOf(Looper.getMainLooper()).idle();

        Fragment controller = host.getSupportFragmentManager().findFragmentById(HostActivity.CONTAINER);
        assertTrue(controller instanceof TeldatecController);
        assertEquals("conseiller", ((TeldatecController) controller).getPageToShow());
    }

    @Test
    public void legalNoticesShowTheBanksPage() {
        Fragment mentions = content(open("mentions"));
        assertTrue(mentions instanceof WebContent);
        WebView web = mentions.getView().findViewById(R.id.web_webView);
        assertEquals("http://127.0.0.1:18080/cdn/mentions-legales.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void followUsOpensTheBanksFacebookPage() {
        Fragment followUs = content(open("suivre"));
        assertTrue(followUs instanceof NousSuivreContent);
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(host.getPackageManager()).installPackage(facebook);
        followUs.getView().findViewById(R.id.button_facebook).performClick();

        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("fb://facewebmodal/f?href=" + TeldatecFeaturesPlugin.getConfiguration("urlFacebook"), page.getDataString());
    }

    /** The home tiles as saved in the current profile's preferences ("menu_settings"). */
    private static MenuHomeSettings savedTiles() {
        CommandRequest get = new CommandRequest(TeldatecFeaturesPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        get.getParameters().putString("key", "menu_settings");
        return new Gson().fromJson(await(BasePlugin.getPluginContext().runCommand(get)).getData().getString("menu_settings"), MenuHomeSettings.class);
    }

    @Test
    public void movingATileSavesTheNewHomeOrder() throws Exception {
        Fragment screen = content(open("personnaliser"));
        assertTrue(screen instanceof PersonnalisationContent);
        PersonnalisationContent personalisation = (PersonnalisationContent) screen;
        TeldatecFeaturesTest.waitFor(() -> savedTiles() != null);
        MenuHomeSettings before = savedTiles();

        personalisation.getView().findViewById(R.id.btn_tri).performClick();
        personalisation.drop(0, 1);
        personalisation.getView().findViewById(R.id.btn_tri).performClick();

        TeldatecFeaturesTest.waitFor(() -> savedTiles().isHasBeenEdited());
        assertEquals(before.getCurrentList().get(1).getId(), savedTiles().getCurrentList().get(0).getId());
        assertEquals(before.getCurrentList().get(0).getId(), savedTiles().getCurrentList().get(1).getId());
    }

    @Test
    public void agenciesOpenTheMapScreenAndAnAgencyItsDetails() throws Exception {
        ContentActivity shell = open("agences");
        assertTrue(content(shell) instanceof AgenceContent);

        CartoBottinWebService directory = new CartoBottinWebService();
        directory.setLatitude(50.63);
        directory.setLongitude(3.06);
        directory.setMask("1______");
        ArrayList<BottinPOI> agencies;
        BankServer server = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        try {
            agencies = directory.getPoiForCurrentLocation(host);
        } finally {
            server.stop();
        }
        Bundle extra = new Bundle();
        extra.putSerializable("extra_poi", agencies.get(0));
        shell.goToPage(ContentActivity.CONTENT_DETAILS_AGENCE, extra, true);

        Fragment details = content(shell);
        assertTrue(details instanceof DetailsAgenceContent);
        assertEquals("AGENCE LILLE GRAND PLACE", ((TextView) details.getView().findViewById(R.id.detailsAgence_name)).getText().toString());
    }
}
