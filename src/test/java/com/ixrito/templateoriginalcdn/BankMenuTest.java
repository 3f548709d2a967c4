package com.ixrito.templateoriginalcdn;

import static com.ixrito.templateoriginalcdn.LauncherTest.clickRow;
import static com.ixrito.templateoriginalcdn.LauncherTest.idle;
import static com.ixrito.templateoriginalcdn.LauncherTest.startApp;
import static com.ixrito.templateoriginalcdn.LauncherTest.top;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixrito.stubs.bankserver.BankServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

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

    private static View pageMenu(OriginalCDNMainController main) {
        ((TabLayout) main.findViewById(R.id.main_tabbar)).getTabAt(4).select();
        idle();
        return top().getView();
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

    @Test
    public void watchSettingsOpenFromMySpace() throws Exception {
        OriginalCDNMainController main = startApp(true);
        main.findViewById(R.id.profil_button_pagemenu).performClick();
        idle();
        RecyclerView entries = top().getView().findViewById(R.id.profil_recycle_list_view);
        eventually(() -> entries.getAdapter() != null);
        clickRow(top().getView(), "Montre connectée");
        assertEquals("watchExtension/configuration", top().getRequest().getName());
    }
}
