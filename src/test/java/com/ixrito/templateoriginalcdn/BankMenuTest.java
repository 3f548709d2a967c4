package com.ixrito.templateoriginalcdn;

import static com.ixrito.templateoriginalcdn.LauncherTest.clickRow;
import static com.ixrito.templateoriginalcdn.LauncherTest.findRow;
import static com.ixrito.templateoriginalcdn.LauncherTest.idle;
import static com.ixrito.templateoriginalcdn.LauncherTest.pageMenu;
import static com.ixrito.templateoriginalcdn.LauncherTest.startApp;
import static com.ixrito.templateoriginalcdn.LauncherTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrito.composer.coreapi.helpers.CookieHelper;
import com.ixrito.stubs.bankserver.BankServer;
import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpCookie;

import testsupport.AppTestCase;

/**
 * The bank's menu, the bank stand-in running as in the normal run: the entries of the app's menus
 * open their screens from the page menu and from "Mon espace".
 */
public class BankMenuTest extends AppTestCase {

    private BankServer bank;

    @Before
    public void startBank() throws Exception {
        bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
    }

    @After
    public void stopBank() {
        bank.stop();
    }

    @Test
    public void pageMenuEntriesOpenTheirScreens() {
        OriginalCDNMainController main = startApp(true);
        clickRow(pageMenu(main), "Notes de frais");
        assertEquals("notesDeFrais", top().getRequest().getParameters().getString("pageName"));
        clickRow(pageMenu(main), "À l'étranger");
        assertEquals("aLEtranger", top().getRequest().getParameters().getString("pageName"));
        clickRow(pageMenu(main), "Contacts");
        clickRow(top().getView(), "Numéros utiles");
        assertEquals("numUtiles", top().getRequest().getParameters().getString("pageName"));
    }

    /** Opens "Mon espace" and gives it once its rows are set (after the biometrics check, a command). */
    private static View mySpace(OriginalCDNMainController main) throws Exception {
        main.findViewById(R.id.profil_button_pagemenu).performClick();
        idle();
        RecyclerView entries = top().getView().findViewById(R.id.profil_recycle_list_view);
        // Polled, not just idled: the adapter is set only once the biometrics command has
        // answered, which one pass of the looper may not cover.
        eventually(() -> entries.getAdapter() != null);
        return top().getView();
    }

    @Test
    public void watchSettingsOpenFromMySpace() throws Exception {
        OriginalCDNMainController main = startApp(true);
        clickRow(mySpace(main), "Montre connectée");
        assertEquals("watchExtension/configuration", top().getRequest().getName());
    }

    @Test
    public void hiddenEntriesAreNotListed() throws Exception {
        // signed in to the app, not yet to the site: the club is hidden, and so is "Mes profils" for the initial profile
        OriginalCDNMainController main = startApp(true);
        View pageMenu = pageMenu(main);
        assertNotNull(findRow(pageMenu, "Notes de frais"));
        // Before sign-in to the site, the club row is looked for by its label with the name not
        // yet filled in. After sign-in it is looked for by the filled-in name.
        assertNull(findRow(pageMenu, "Le Club {clubMenuItemExtendedName}"));
        View mySpace = mySpace(main);
        assertNotNull(findRow(mySpace, "Code secret"));
        assertNull(findRow(mySpace, "Mes profils"));

        // the site's sign-in page tells the app that it worked: the menu, fetched again, lists the club by its name
        clickRow(pageMenu(main), "Synthèse");
        WebView page = top().getView().findViewById(R.id.webPage);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "native://authent_OK"));
        eventually(() -> findRow(pageMenu(main), "Le Club Etoile") != null);
    }

    @Test
    public void legalLinksOfMySpaceShowOnceAndOpenTheirPages() throws Exception {
        OriginalCDNMainController main = startApp(true);
        View rows = mySpace(main).findViewById(R.id.profil_recycle_list_view);
        // The legal links aren't rows of the list: they are absent from the list view but shown
        // elsewhere on the screen, once, which the next click relies on.
        assertNull(findRow(rows, "Mentions légales"));
        assertNull(findRow(rows, "Charte cookies"));
        clickRow(top().getView(), "Mentions légales");
        assertTrue(loadedUrl().endsWith("/mobile/mentions-legales.html"));
        // "Mon espace" is opened again, since the first link's page replaced it on top.
        clickRow(mySpace(main), "Charte cookies");
        assertTrue(loadedUrl().endsWith("/mobile/charte-cookies.html"));
    }

    @Test
    public void theAdviserServedByTheBankIsCalledFromItsPage() throws Exception {
        OriginalCDNMainController main = startApp(true);
        // The call is started as an ACTION_CALL, which needs this permission to be granted.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // signed in to the site, whose page asks the app for the profile, adviser included
        CookieHelper.addWebviewCookie(new HttpCookie("GDASESSID", bank.openSession("12345678")), bank.baseUrl());
        clickRow(pageMenu(main), "Synthèse");
        WebView page = top().getView().findViewById(R.id.webPage);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "native://wsProfil"));
        eventually(() -> "Claire".equals(ProfilSingletonV2.getInstance().getAdvisorFirstName()));

        clickRow(pageMenu(main), "Contacts");
        clickRow(top().getView(), "Mon conseiller");
        clickRow(top().getView(), "Appeler mon conseiller");
        // Calling asks for a confirmation first; the positive button accepts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+33 3 20 00 00 00", call.getDataString());
    }

    /** The address the web page on top has loaded: the menu entry's page. */
    private static String loadedUrl() {
        return shadowOf((WebView) top().getView().findViewById(R.id.webPage)).getLastLoadedUrl();
    }
}
