/*
 * Drives the club section of the app end to end under Robolectric against a stub bank server, one
 * scenario per test. Each test starts the app, starts or customizes the stub bank, saves the
 * member's identity in preferences and opens the club menu entry, then clicks through pages and
 * checks what each next page shows. content(shell) is read after every click, so each assignment
 * to a typed variable also checks which page is now on screen. Pages filled from the bank are read
 * inside waitFor polls. The bank field is shared with the @After method, which stops whichever
 * server the test started.
 */
package com.teldatec.cdn.activity.norplus;

import static com.teldatec.cdn.activity.etranger.TravelApp.content;
import static com.teldatec.cdn.activity.etranger.TravelApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.ixrito.stubs.bankserver.BankServer;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.ContentActivity;
import com.teldatec.cdn.activity.etranger.TravelApp;
import com.teldatec.cdn.activity.norplus.bean.Offre;
import com.teldatec.cdn.activity.norplus.content.NorplusCashBackContent;
import com.teldatec.cdn.activity.norplus.content.NorplusFavorisContent;
import com.teldatec.cdn.activity.norplus.content.NorplusInfosContent;
import com.teldatec.cdn.activity.norplus.content.NorplusMainContent;
import com.teldatec.cdn.activity.norplus.content.NorplusOffreDetailContent;
import com.teldatec.cdn.activity.norplus.content.NorplusOffreProfiterContent;
import com.teldatec.cdn.activity.norplus.content.NorplusOffresContent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTestCase;

/** The club ("Le Club" in the main menu): cash-back page, offers, an offer's order, the club's contacts. */
public class NorplusTest extends AppTestCase {

    /**
     * Set by each test once its stub server runs; left null if the test fails before that.
     */
    private BankServer bank;

    @After
    public void stopBank() {
        // The null check keeps a failure in TravelApp.start() from turning into a second error
        // here.
        if (bank != null) {
            bank.stop();
        }
    }

    @Test
    public void aMemberSeesTheCashBackPageTheOffersAndOrdersOneWithAToken() throws Exception {
        TravelApp.start();
        bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        // Alternating key/value pairs, saved before the menu opens so the club pages find the
        // member's bank and identity.
        TravelApp.preferences("banque", "30076", "prenom", "Jean", "nom", "Martin", "numRsa", "0001234567");
        ContentActivity shell = TravelApp.openMenu("cdnNorplus");

        NorplusCashBackContent cashBack = content(shell);
        // The cash-back page shows its content in a child fragment whose "url" argument must point
        // at the stub bank's local address.
        assertEquals("http://127.0.0.1:18080/icd/zpb_clubetoile/index.html", cashBack.getChildFragmentManager()
                .findFragmentById(R.id.containerCashBack).getArguments().getString("url"));

        cashBack.getView().findViewById(R.id.btn_offres).performClick();
        NorplusOffresContent offers = content(shell);
        ListView list = offers.getView().findViewById(R.id.list_offres);
        // The list fills only after the offers come back from the stub bank, so the test polls
        // until the adapter holds all three.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.performItemClick(null, 0, 0);

        NorplusOffreDetailContent detail = content(shell);
        assertEquals("Concert à Lille", ((TextView) detail.getView().findViewById(R.id.txt_title_offre)).getText().toString());
        detail.getView().findViewById(R.id.btn_profitez).performClick();
        // Confirms the order in the dialog that the button raises; the started activity is only
        // looked for after that.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-slot array lets the polling lambda keep the intent it found, since a captured
        // local cannot be reassigned.
        Intent[] order = new Intent[1];
        waitFor(() -> (order[0] = shadowOf(shell.getActivity()).getNextStartedActivity()) != null);
        // The order URL must end in a 36-character token of hex digits and dashes, the length of a
        // UUID's text form; the assertion message shows the actual URL on failure.
        assertTrue(order[0].getDataString(), order[0].getDataString()
                .matches("http://www\\.billetterie-partenaire\\.example/commande\\?jeton=[0-9a-f-]{36}"));
    }

    @Test
    public void theClubsContactsComeFromTheBanksConfiguration() throws Exception {
        TravelApp.start();
        // The callback edits the stub bank's data so the configured customer-service number is a
        // known value.
        bank = TravelApp.bank(data -> data.getAsJsonObject("norplus").getAsJsonObject("configs")
                .addProperty("telserviceclients", "0969320399"));
        TravelApp.preferences("banque", "30076", "prenom", "Jean", "nom", "Martin", "numRsa", "0001234567");
        ContentActivity shell = TravelApp.openMenu("cdnNorplus");
        NorplusCashBackContent cashBack = content(shell);
        cashBack.getView().findViewById(R.id.btn_infos).performClick();
        NorplusInfosContent infos = content(shell);

        // Each poll clicks again and reads the newest dialog, because a dialog opened before the
        // configuration arrives may not show the configured number yet.
        waitFor(() -> {
            infos.getView().findViewById(R.id.btn_tel).performClick();
            return "0969320399".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewTel)).getText().toString());
        });
        // Reads the same dialog that the poll accepted.
        assertEquals("Appel non surtaxé", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewTarif)).getText().toString());
    }

    @Test
    public void theFavouritesStayNewestFirstAfterAnEndedOfferIsDropped() throws Exception {
        TravelApp.start();
        // three coupon offers, the second one ended long ago
        bank = TravelApp.bank(data -> {
            for (JsonElement offer : data.getAsJsonObject("norplus").getAsJsonObject("offres").getAsJsonArray("30076")) {
                offer.getAsJsonObject().addProperty("modeCommande", "COUPON");
                // The offer with id 102 gets an end date far in the past and every other offer one
                // far in the future.
                offer.getAsJsonObject().addProperty("dateFin", offer.getAsJsonObject().get("id").getAsInt() == 102 ? 946684800000L : 4102444800000L);
            }
        });
        TravelApp.preferences("banque", "30076", "prenom", "Jean", "nom", "Martin", "numRsa", "0001234567");
        ContentActivity shell = TravelApp.openMenu("cdnNorplus");
        // Adds the offers at list positions 0, 1 and 2 to the favourites, one per pass.
        for (int i = 0; i < 3; i++) {
            ((NorplusCashBackContent) content(shell)).getView().findViewById(R.id.btn_offres).performClick();
            NorplusOffresContent offers = content(shell);
            ListView list = offers.getView().findViewById(R.id.list_offres);
            // The ended offer is still listed on this page, so the count stays 3.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
            list.performItemClick(null, i, 0);
            ((NorplusOffreDetailContent) content(shell)).getView().findViewById(R.id.btn_profitez).performClick();
            NorplusOffreProfiterContent coupon = content(shell);
            coupon.getView().findViewById(R.id.btn_fav).performClick();
            // Going back returns to the cash-back page, which the next pass casts to.
            coupon.getView().findViewById(R.id.btn_retour).performClick();
        }

        // the first opening drops the ended offer; each opening shows the last one added first
        for (int opening = 0; opening < 2; opening++) {
            ((NorplusMainContent) content(shell)).getView().findViewById(R.id.btn_fav).performClick();
            NorplusFavorisContent favourites = content(shell);
            ListView list = favourites.getView().findViewById(R.id.list_offres);
            // Three offers were added and one has ended, so two remain.
            assertEquals(2, list.getAdapter().getCount());
            // The first item is expected to be the offer added last.
            assertEquals("Location de voiture", ((Offre) list.getAdapter().getItem(0)).getTitre());
            assertEquals("Concert à Lille", ((Offre) list.getAdapter().getItem(1)).getTitre());
        }
    }
}
