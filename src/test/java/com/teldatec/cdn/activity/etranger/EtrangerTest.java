/*
 * Drives the travel screens through a ContentActivity shell against a local stub bank server,
 * whose data each test may alter before starting it. A test opens a menu, waits for the server's
 * answers to reach the screen and then clicks through contents. After each click it fetches the
 * new top content with content(shell), because every navigation replaces the fragment it holds.
 * The helpers click list and recycler rows, and they check how menu rows lay out before clicking.
 * The server is kept in a field so it is stopped after every test, including a failed one.
 */
package com.teldatec.cdn.activity.etranger;

import static com.teldatec.cdn.activity.etranger.TravelApp.content;
import static com.teldatec.cdn.activity.etranger.TravelApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrito.stubs.bankserver.BankServer;
import com.ixrito.templateoriginalcdn.LauncherTest;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.ContentActivity;
import com.teldatec.cdn.activity.etranger.bean.Ambassade;
import com.teldatec.cdn.activity.etranger.bean.Pays;
import com.teldatec.cdn.activity.etranger.content.EtrangerAssistanceCentreOppositionContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerConvertisseurContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerCurrencyEditContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerHomeAssistanceContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerHomeInfosVoyage;
import com.teldatec.cdn.activity.etranger.content.EtrangerInfosVoyageAmbassades;
import com.teldatec.cdn.activity.etranger.content.EtrangerInfosVoyageFindPays;
import com.teldatec.cdn.activity.singleton.TelephoneAssistanceSingleton;

import org.junit.After;
import org.junit.Test;

import testsupport.AppTestCase;

/**
 * The travel screens ("À l'étranger" in the main menu): currency converter, trip information,
 * assistance numbers and the document vault.
 */
public class EtrangerTest extends AppTestCase {

    /**
     * The running stub server, or null when the test never started one. It is stopped after each
     * test.
     */
    private BankServer bank;

    @After
    public void stopBank() {
        // A test may fail before it starts a server, which leaves the field null.
        if (bank != null) {
            bank.stop();
        }
    }

    private static String text(Fragment content, int id) {
        // Reads the text of a TextView inside a content's view, by id.
        return ((TextView) content.getView().findViewById(id)).getText().toString();
    }

    /** Clicks a row of a travel menu (a list drawn by a RecyclerView). */
    private static void row(Fragment menu, int position) {
        RecyclerView rows = menu.getView().findViewById(R.id.recycle_list_view);
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView create its child
        // rows. Without this, no view holder exists and the click below would find none.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // each row takes its content's height: all of them show on the screen
        assertEquals(rows.getAdapter().getItemCount(), rows.getChildCount());
        // and only its content: the screen's back button is not repeated in it
        assertNull(rows.getChildAt(0).findViewById(R.id.btnRetour));
        // The click goes through the view holder at the adapter position, so the row must be among
        // those laid out above.
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Opens the currency list of one side of the converter. */
    private static ListView currencies(ContentActivity shell, EtrangerConvertisseurContent converter, int side) {
        converter.getView().findViewById(side).performClick();
        // Clicking a currency button replaces the converter with the currency list, which is then
        // the shell's top content.
        EtrangerCurrencyEditContent list = content(shell);
        return list.getView().findViewById(R.id.listViewEditCurrency);
    }

    private static void pick(ListView currencies, String currency) {
        for (int i = 0; i < currencies.getAdapter().getCount(); i++) {
            if (currency.equals(((Pays) currencies.getAdapter().getItem(i)).getCodeISOMonnaie())) {
                // The click passes no view, and the position doubles as the row id, as the list's
                // handler receives them.
                currencies.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when no offered country has the wanted currency code.
        throw new AssertionError(currency + " not offered");
    }

    @Test
    public void theConverterConvertsWithTheBanksRatesBothWays() throws Exception {
        TravelApp.start();
        bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        ContentActivity shell = TravelApp.openMenu("cdnCurrencyConverter");
        EtrangerConvertisseurContent converter = content(shell);
        // The update date shows once the server's rates have arrived, so the conversions below use
        // them.
        waitFor(() -> "Mise à jour : 31/05/2024".equals(text(converter, R.id.txtUpdateTime)));
        assertEquals("EUR", text(converter, R.id.btnCurrency1));

        pick(currencies(shell, converter, R.id.btnCurrency2), "USD");
        // Picking a currency returns to a new converter, so it is fetched again from the shell.
        EtrangerConvertisseurContent back = content(shell);
        ((TextView) back.getView().findViewById(R.id.amount1)).setText("100");
        // Setting 100 EUR with USD on the other side gives 108,48, which is 100 × 1.0848 at the
        // server's rate.
        assertEquals("108,48", text(back, R.id.amount2));

        back.getView().findViewById(R.id.btnSwitch).performClick();
        assertEquals("USD", text(back, R.id.btnCurrency1));
        // After the switch the same 100 is read as USD and gives 100 / 1.0848 ≈ 92,18 EUR, both
        // with a decimal comma.
        assertEquals("92,18", text(back, R.id.amount2));
    }

    @Test
    public void anEmbassyNumberWrittenWithoutSpacesDoesNotStopTheBanksRates() throws Exception {
        TravelApp.start();
        // Tokyo's number comes in the bank's embassy list without any space
        bank = TravelApp.bank(data -> data.getAsJsonObject("etranger").getAsJsonArray("ambassades").get(2)
                .getAsJsonObject().addProperty("tél", "81357986000"));
        ContentActivity shell = TravelApp.openMenu("cdnCurrencyConverter");
        EtrangerConvertisseurContent converter = content(shell);
        // the embassies are read, then the rates that follow them
        waitFor(() -> "Mise à jour : 31/05/2024".equals(text(converter, R.id.txtUpdateTime)));
    }

    @Test
    public void whenTheRatesServerFailsTheRatesShippedWithTheAppAreUsed() throws Exception {
        TravelApp.start();
        // the embassies answer, the rates are an error
        bank = TravelApp.bank(data -> data.getAsJsonObject("etranger").remove("taux"));
        ContentActivity shell = TravelApp.openMenu("cdnCurrencyConverter");
        EtrangerConvertisseurContent converter = content(shell);
        pick(currencies(shell, converter, R.id.btnCurrency2), "USD");
        EtrangerConvertisseurContent back = content(shell);
        ((TextView) back.getView().findViewById(R.id.amount1)).setText("100");

        // The shipped rates carry their own date and give 109,56 for 100 EUR, a rate of 1.0956.
        assertEquals("Mise à jour : 02/01/2024", text(back, R.id.txtUpdateTime));
        assertEquals("109,56", text(back, R.id.amount2));
    }

    @Test
    public void aCurrencyWithoutRateIsNotOfferedAndAChosenOneThatLosesItsRateIsDropped() throws Exception {
        TravelApp.start();
        bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        ContentActivity shell = TravelApp.openMenu("cdnCurrencyConverter");
        EtrangerConvertisseurContent converter = content(shell);
        waitFor(() -> "Mise à jour : 31/05/2024".equals(text(converter, R.id.txtUpdateTime)));
        // Chile's embassy is listed, its currency has no rate: the converter does not offer it
        ListView offered = currencies(shell, converter, R.id.btnCurrency2);
        for (int i = 0; i < offered.getAdapter().getCount(); i++) {
            // Chile is listed among the embassies, but its currency has no rate, so it must not
            // appear.
            assertNotEquals("CHILI", ((Pays) offered.getAdapter().getItem(i)).getNom());
        }
        pick(offered, "TRY");
        EtrangerConvertisseurContent back = content(shell);
        assertEquals("TRY", text(back, R.id.btnCurrency2));

        // the bank's next rates have no Turkish lira
        bank.stop();
        // Dropping TRY from the rates makes the currency chosen above lose its rate on refresh.
        bank = TravelApp.bank(data -> data.getAsJsonObject("etranger").getAsJsonObject("taux").getAsJsonObject("rates").remove("TRY"));
        back.getView().findViewById(R.id.btnRefreshChange).performClick();
        // The refresh clears the dropped currency, leaving EUR on the other side and "-" as the
        // converted amount.
        waitFor(() -> text(back, R.id.btnCurrency2).isEmpty());
        assertEquals("EUR", text(back, R.id.btnCurrency1));
        assertEquals("-", text(back, R.id.amount2));
    }

    @Test
    public void tripInformationFindsACountrysEmbassyAndKeepsItAsAMemo() throws Exception {
        TravelApp.start();
        bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        ContentActivity shell = TravelApp.openMenu("cdnCurrencyConverter");
        EtrangerConvertisseurContent converter = content(shell);
        waitFor(() -> "Mise à jour : 31/05/2024".equals(text(converter, R.id.txtUpdateTime)));
        // The cbPratique control leads from the converter to the trip-information menu, whose
        // first row opens the embassies.
        converter.getView().findViewById(R.id.cbPratique).performClick();
        EtrangerHomeInfosVoyage trip = content(shell);
        row(trip, 0);
        EtrangerInfosVoyageAmbassades embassies = content(shell);
        LauncherTest.clickRow(embassies.getView(), "Sélectionner un pays");
        EtrangerInfosVoyageFindPays countries = content(shell);
        ListView list = countries.getView().findViewById(R.id.listViewEditCurrency);
        int japan = -1;
        // Keeps the position of the last country named JAPON in the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("JAPON".equals(((Pays) list.getAdapter().getItem(i)).getNom())) {
                japan = i;
            }
        }
        list.performItemClick(null, japan, japan);

        EtrangerInfosVoyageAmbassades japanese = content(shell);
        assertEquals("Japon", text(japanese, R.id.txtPaysName));
        assertEquals("Tokyo", text(japanese, R.id.txtAmbVille));
        assertTrue(text(japanese, R.id.txtAmbAdresse).startsWith("4-11-44 Minami-Azabu"));
        // Saving the embassy adds it as a memo, which the memos tab then lists as its single
        // entry.
        japanese.getView().findViewById(R.id.btnSaveAmbassade).performClick();
        japanese.getView().findViewById(R.id.btnOngletMemos).performClick();
        ListView memos = japanese.getView().findViewById(R.id.listViewMesMemos);
        // the memos' tab shows in place of the search's, and the travel tabs stay hidden on this page
        assertTrue(memos.isShown());
        assertFalse(japanese.getView().findViewById(R.id.txtAmbVille).isShown());
        assertFalse(japanese.getView().findViewById(R.id.cbPratique).isShown());
        assertEquals(1, memos.getAdapter().getCount());
        assertEquals("Tokyo", ((Ambassade) memos.getAdapter().getItem(0)).getVille());
        // a tap on the memo's frame opens it; the frame holds the row, its call button drawn
        View frame = memos.getAdapter().getView(0, null, memos).findViewById(R.id.cadre);
        frame.performClick();
        assertTrue(((Ambassade) memos.getAdapter().getItem(0)).isOpened());
        assertNotNull(((ImageView) frame.findViewById(R.id.btnCallAmbassade)).getDrawable());
    }

    @Test
    public void theAssistanceNumbersAreTheBanks() throws Exception {
        TravelApp.start();
        // The assistance text is changed on the server, so finding it on screen proves it came
        // from the bank.
        bank = TravelApp.bank(data -> data.getAsJsonObject("etranger").getAsJsonObject("assistance")
                .addProperty("oppoCBPartProTexte", "Opposition depuis l'étranger : appelez-nous."));
        ContentActivity shell = TravelApp.openMenu("cdnCurrencyConverter");
        EtrangerConvertisseurContent converter = content(shell);
        converter.getView().findViewById(R.id.cbAssistance).performClick();
        EtrangerHomeAssistanceContent assistance = content(shell);
        // The singleton holds the server's assistance texts, and the opposition row is clicked
        // only after they have arrived.
        waitFor(() -> "Opposition depuis l'étranger : appelez-nous.".equals(
                TelephoneAssistanceSingleton.getInstance().getOppoCBPartProTexte()));
        row(assistance, 0);
        EtrangerAssistanceCentreOppositionContent opposition = content(shell);
        assertEquals("Opposition depuis l'étranger : appelez-nous.", text(opposition, R.id.oppoCBTexte));
    }
}
