package com.teldatec.cdn.activity.etranger;

import static com.teldatec.cdn.activity.etranger.TravelApp.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.ixrito.stubs.bankserver.BankServer;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.ContentActivity;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsConditionsContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsCreatCode;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsLoginContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsQuestionSecret;
import com.teldatec.cdn.activity.etranger.content.EtrangerHomeDocumentsContent;
import com.teldatec.cdn.activity.etranger.widget.WidgetPassword;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.AppTestCase;

/**
 * The document vault of the travel screens: its conditions, a 4-digit access code and a secret
 * question, then the code asked at each visit. Nothing in the tree opens its first screen (22): the
 * tests open it in the shell of the travel screens, by its content id.
 */
public class DocumentVaultTest extends AppTestCase {

    private static void type(EditText field, String text) {
        field.setText(text);
    }

    private static void code(WidgetPassword field, String code) {
        type(field.editTextPwd, code);
    }

    private BankServer bank;

    @After
    public void stopBank() {
        if (bank != null) {
            bank.stop();
        }
    }

    private ContentActivity createVault() throws Exception {
        TravelApp.start();
        bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        ContentActivity shell = TravelApp.openMenu("cdnCurrencyConverter");
        // Robolectric keeps no focus of its own: the shell's focus holder has it, as hideKeyBoard gives it
        shadowOf(shell.getActivity()).setCurrentFocus(shell.getView().findViewById(R.id.layoutFocus));
        shell.goToPage(ContentActivity.CONTENT_ETRANGER_MES_DOCS_CONDITIONS, null, false);
        EtrangerDocsConditionsContent conditions = content(shell);
        conditions.getView().findViewById(R.id.btnAcceptConditions).performClick();

        EtrangerDocsCreatCode create = content(shell);
        code(create.getView().findViewById(R.id.pwd), "1234");
        code(create.getView().findViewById(R.id.pwdConf), "1234");
        create.getView().findViewById(R.id.btnDocValidate).performClick();

        EtrangerDocsQuestionSecret question = content(shell);
        type(question.getView().findViewById(R.id.quetion), "Ville natale ?");
        type(question.getView().findViewById(R.id.repense), "Lille");
        question.getView().findViewById(R.id.btnDocValidate).performClick();
        return shell;
    }

    @Test
    public void aNewVaultGetsItsCodeAndQuestionThenOpensWithTheCode() throws Exception {
        ContentActivity shell = createVault();
        assertTrue(content(shell) instanceof EtrangerHomeDocumentsContent);

        shell.goToPage(ContentActivity.CONTENT_ETRANGER_MES_DOCS_LOGIN, null, false);
        EtrangerDocsLoginContent login = content(shell);
        code(login.getView().findViewById(R.id.pwd), "1234");
        login.getView().findViewById(R.id.btnLogin).performClick();
        assertTrue(content(shell) instanceof EtrangerHomeDocumentsContent);
    }

    @Test
    public void aWrongCodeKeepsTheVaultClosed() throws Exception {
        ContentActivity shell = createVault();
        shell.goToPage(ContentActivity.CONTENT_ETRANGER_MES_DOCS_LOGIN, null, false);
        EtrangerDocsLoginContent login = content(shell);
        code(login.getView().findViewById(R.id.pwd), "4321");
        login.getView().findViewById(R.id.btnLogin).performClick();

        assertEquals(shell.getString(R.string.etranger_docs_code_incorrect),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(content(shell) instanceof EtrangerDocsLoginContent);
    }
}
