/*
 * Drives the travel screens' document vault end to end under Robolectric. createVault starts the
 * app and a BankServer, opens the shell from the main menu and accepts the conditions. It sets the
 * code 1234 after one mismatched try and answers the secret question, leaving the shell on the
 * documents home. Tests then reach the sign-in, code-change and documents pages through the
 * shell's goToPage and content, and act on them with touch and keys. Both send real touch and key
 * events, so focus moves, box ticks and keyboards follow the widgets' own handling. The bank field
 * links the methods that start the server with the @After method that stops it.
 */
package com.teldatec.cdn.activity.etranger;

import static com.teldatec.cdn.activity.etranger.TravelApp.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.stubs.bankserver.BankServer;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.ContentActivity;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsConditionsContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsCreatCode;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsLoginContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsModifierCodeAcces;
import com.teldatec.cdn.activity.etranger.content.EtrangerDocsQuestionSecret;
import com.teldatec.cdn.activity.etranger.bean.Justificatif;
import com.teldatec.cdn.activity.etranger.content.EtrangerHomeDocumentsContent;
import com.teldatec.cdn.activity.etranger.content.EtrangerHomeInfosVoyage;
import com.teldatec.cdn.activity.etranger.content.EtrangerListCategoriesContent;
import com.teldatec.cdn.activity.etranger.widget.WidgetPassword;
import com.teldatec.cdn.activity.frais.ConfigFrais;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.frais.content.FraisCameraContent;
import com.teldatec.cdn.activity.frais.content.FraisVisualiserPhotoContent;

import net.iharder.Base64;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import testsupport.AppTestCase;

/**
 * The document vault of the travel screens: its conditions, a 4-digit access code and a secret
 * question, then the code asked at each visit. Nothing in the tree opens its first screen (22): the
 * tests open it in the shell of the travel screens, by its content id.
 */
public class DocumentVaultTest extends AppTestCase {

    /** Keys of the virtual keyboard, each given to the field that has the focus when it comes, with the screen's frames between them. */
    private static void keys(View page, String text) {
        // The virtual keyboard map turns the text into down and up events for each character, with
        // shift events for capitals such as the V of "Ville natale".
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            // Focus is looked up again for every event, not once per call. When a code field hands
            // the focus on after its fourth digit, the following keys go to the next field;
            // "12341234" and "56785678" rely on this.
            page.getRootView().findFocus().dispatchKeyEvent(key);
            // Advancing the looper clock by 100 ms lets work the widgets post after a key, such as
            // a focus change, run before the next key arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A touch on the field's second box, then its code typed. */
    private static void code(View page, int field, String code) {
        // The second box is touched on purpose: the touch opens the field's hidden text input and
        // its keyboard, so which box gets it does not matter.
        touch(page, page.findViewById(field).findViewById(R.id.cb2));
        keys(page, code);
    }

    private static boolean keyboardShown(ContentActivity shell) {
        // Reads the soft keyboard's visibility from the shadow of the activity's
        // InputMethodManager.
        return shadowOf((InputMethodManager) shell.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    private static String alert() {
        // Only the most recent alert dialog is read, so each check must come right after the step
        // that shows it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A finger on the middle of a view of the page, once the page is scrolled to it, given to the page as the screen gives it. */
    private static void touch(View page, View view) {
        // A hidden or zero-height view would get a touch that lands on something else, so the test
        // fails here with a clearer cause.
        assertTrue(view.isShown() && view.getHeight() > 0);
        // Passing true asks any scrolling parent to bring the view's rectangle into sight at once,
        // before its window position is read.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2], origin = new int[2];
        view.getLocationInWindow(at);
        page.getLocationInWindow(origin);
        // Coordinates are taken relative to the page, because the page gets the event. For
        // example, a 200×50 view at (40, 300) in a page at (0, 100) gives x = 140 and y = 225.
        float x = at[0] - origin[0] + view.getWidth() / 2f, y = at[1] - origin[1] + view.getHeight() / 2f;
        // The event goes to the page rather than the view, so it reaches only what the page routes
        // it to; a view covering the target would take the touch instead.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs the click handlers and page changes that the touch posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Set by createVault or by a test that starts the server itself; it stays null if the test
     * fails before that.
     */
    private BankServer bank;

    @After
    public void stopBank() {
        // Without this check, a test that fails before starting the server would throw a second
        // error from the @After method.
        if (bank != null) {
            bank.stop();
        }
    }

    private static View signIn(ContentActivity shell) {
        // The sign-in page is opened by its content id rather than by touching the documents home.
        shell.goToPage(ContentActivity.CONTENT_ETRANGER_MES_DOCS_LOGIN, null, false);
        return ((EtrangerDocsLoginContent) content(shell)).getView();
    }

    private ContentActivity createVault() throws Exception {
        TravelApp.start();
        // A server on the default port with its default data answers the app's bank calls during
        // the test.
        bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        // The currency converter entry opens the travel shell, from which any travel page can be
        // reached with goToPage.
        ContentActivity shell = TravelApp.openMenu("cdnCurrencyConverter");
        // Robolectric keeps no focus of its own: the shell's focus holder has it, as hideKeyBoard gives it
        shadowOf(shell.getActivity()).setCurrentFocus(shell.getView().findViewById(R.id.layoutFocus));
        shell.goToPage(ContentActivity.CONTENT_ETRANGER_MES_DOCS_CONDITIONS, null, false);
        EtrangerDocsConditionsContent conditions = content(shell);
        // Accepting the conditions moves the shell to the code-creation page.
        conditions.getView().findViewById(R.id.btnAcceptConditions).performClick();

        // a new code: the confirmation takes the focus once the first code is typed
        View create = ((EtrangerDocsCreatCode) content(shell)).getView();
        // The first box of the first field opens it. After four digits the focus must have moved
        // to the confirmation, which the next assertion checks.
        touch(create, create.findViewById(R.id.pwd).findViewById(R.id.cb1));
        keys(create, "1234");
        assertTrue(((WidgetPassword) create.findViewById(R.id.pwdConf)).editTextPwd.hasFocus());
        keys(create, "5678");
        // The codes 1234 and 5678 differ, so validating shows the alert, which the positive button
        // then dismisses.
        touch(create, create.findViewById(R.id.btnDocValidate));
        assertTrue(alert().startsWith("Les valeurs renseignées"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // a touch on the confirmation starts again from the first code
        code(create, R.id.pwdConf, "12341234");
        // Both fields now hold 1234, so validation moves on to the secret question.
        touch(create, create.findViewById(R.id.btnDocValidate));

        View question = ((EtrangerDocsQuestionSecret) content(shell)).getView();
        touch(question, question.findViewById(R.id.quetion));
        keys(question, "Ville natale");
        touch(question, question.findViewById(R.id.repense));
        keys(question, "Lille");
        // The keyboard is still up after the second field, so moving between the question and the
        // answer did not close it.
        assertTrue(keyboardShown(shell));
        assertEquals("Ville natale", ((EditText) question.findViewById(R.id.quetion)).getText().toString());
        assertEquals("Lille", ((EditText) question.findViewById(R.id.repense)).getText().toString());
        // Validating the question ends the setup on the documents home, with 1234 as the vault's
        // code.
        touch(question, question.findViewById(R.id.btnDocValidate));
        return shell;
    }

    @Test
    public void aNewVaultGetsItsCodeAndQuestionThenOpensWithTheCode() throws Exception {
        ContentActivity shell = createVault();
        assertTrue(content(shell) instanceof EtrangerHomeDocumentsContent);

        View login = signIn(shell);
        WidgetPassword pwd = login.findViewById(R.id.pwd);
        CheckBox cb2 = pwd.findViewById(R.id.cb2), cb3 = pwd.findViewById(R.id.cb3);
        // a touch on the boxes opens the field and its keyboard; the boxes tick only as digits come
        assertTrue(cb3.getLeft() > cb2.getLeft());
        // cb3 sits to the right of cb2, so the touch is on a later box, and still the field takes
        // the focus.
        touch(login, cb3);
        assertTrue(pwd.editTextPwd.hasFocus());
        assertTrue(keyboardShown(shell));
        assertFalse(cb3.isChecked());
        // After two digits the second box is ticked and the third is not: each box ticks when its
        // digit arrives, whichever box was touched.
        keys(login, "12");
        assertTrue(cb2.isChecked());
        assertFalse(cb3.isChecked());
        keys(login, "34");
        // 1234 is the code createVault set, so sign-in opens the documents home.
        touch(login, login.findViewById(R.id.btnLogin));
        assertTrue(content(shell) instanceof EtrangerHomeDocumentsContent);
    }

    @Test
    public void aWrongCodeKeepsTheVaultClosed() throws Exception {
        ContentActivity shell = createVault();
        View login = signIn(shell);
        // 4321 is not the stored code, so sign-in must refuse it.
        code(login, R.id.pwd, "4321");
        touch(login, login.findViewById(R.id.btnLogin));

        // The refusal message comes from the string resource, and the shell stays on the sign-in
        // page.
        assertEquals(shell.getString(R.string.etranger_docs_code_incorrect), alert());
        assertTrue(content(shell) instanceof EtrangerDocsLoginContent);
        // the travel bar stays under the page
        touch(login, login.findViewById(R.id.cbPratique));
        // The bar's travel-info button still responds after the refusal, so the alert left the
        // page usable.
        assertTrue(content(shell) instanceof EtrangerHomeInfosVoyage);
    }

    @Test
    public void theCodeIsChangedFromTheSignInPage() throws Exception {
        ContentActivity shell = createVault();
        View login = signIn(shell);
        // The forgotten-code button shows the edit button that opens the code-change page.
        touch(login, login.findViewById(R.id.btnForgot));
        touch(login, login.findViewById(R.id.btnEdit));

        View change = ((EtrangerDocsModifierCodeAcces) content(shell)).getView();
        // the old code, then the new one and its confirmation, each field taking the focus in turn
        code(change, R.id.lastPassword, "1234");
        // One string fills the new code and its confirmation: the focus moves on after each four
        // digits.
        keys(change, "56785678");
        touch(change, change.findViewById(R.id.btnValider));
        // Changing the code ends on the documents home.
        assertTrue(content(shell) instanceof EtrangerHomeDocumentsContent);

        login = signIn(shell);
        code(login, R.id.pwd, "1234");
        touch(login, login.findViewById(R.id.btnLogin));
        // The old code 1234 no longer opens the vault.
        assertEquals(shell.getString(R.string.etranger_docs_code_incorrect), alert());
        code(login, R.id.pwd, "5678");
        touch(login, login.findViewById(R.id.btnLogin));
        // The new code 5678 does open it.
        assertTrue(content(shell) instanceof EtrangerHomeDocumentsContent);
    }

    @Test
    public void theKeyboardsNextKeyInACodeFieldLeavesThePageOpen() throws Exception {
        // No vault is created here; the pages are opened directly by content id.
        TravelApp.start();
        bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        ContentActivity shell = TravelApp.openMenu("cdnCurrencyConverter");
        // the keyboard's Next action comes without a key event
        shell.goToPage(ContentActivity.CONTENT_ETRANGER_DOC_MODIFIER_CODE_ACCES, null, false);
        View change = ((EtrangerDocsModifierCodeAcces) content(shell)).getView();
        ((EditText) change.findViewById(R.id.lastPassword).findViewById(R.id.editTextPwd)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // The Next action on the old-code field must not validate the page or move away from it.
        assertTrue(content(shell) instanceof EtrangerDocsModifierCodeAcces);

        View login = signIn(shell);
        ((WidgetPassword) login.findViewById(R.id.pwd)).editTextPwd.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // The same holds on the sign-in page: Next is not taken as a login.
        assertTrue(content(shell) instanceof EtrangerDocsLoginContent);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aPhotoIsStoredEncryptedViewedAndDeleted() throws Exception {
        // The camera permission is granted up front, so the camera page opens without a permission
        // request.
        shadowOf(BasePlugin.getPluginContext().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ContentActivity shell = createVault();
        content(shell).getView().findViewById(R.id.btnAjtDoc).performClick();
        EtrangerListCategoriesContent categories = content(shell);
        GridView grid = categories.getView().findViewById(R.id.listGridViewNotes);
        // The adapter builds a new row for the first category, and the click goes through the
        // listener the adapter set on its image.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgCategorie).performClick();

        // the expense notes' camera takes the picture
        assertTrue(content(shell) instanceof FraisCameraContent);
        content(shell).getView().findViewById(R.id.btnShotPic).performClick();
        // The capture completes asynchronously, so the test waits for the preview page rather than
        // checking at once.
        eventually(() -> content(shell) instanceof FraisVisualiserPhotoContent);
        content(shell).getView().findViewById(R.id.btnSauvegarder).performClick();
        // The save is taken as done once the documents home is shown with its delete button
        // enabled.
        eventually(() -> content(shell) instanceof EtrangerHomeDocumentsContent
                && ((EtrangerHomeDocumentsContent) content(shell)).btnSupDoc.isEnabled());
        EtrangerHomeDocumentsContent documents = content(shell);

        // stored encrypted: the file holds neither the picture nor its plain encoding
        ImportExportData store = new ImportExportData(shell.getActivity());
        // The vault's list of saved documents is read back through the decrypting import, and its
        // first entry names the image file.
        List<Justificatif> stored = (List<Justificatif>) store.importEncryptedDataSerialisable("FILE_SAVE_IMG_ETRANGER");
        File image = ConfigFrais.getCheminPiecesJointsImgEtranger(shell.getActivity(), stored.get(0).getImageName());
        // ISO-8859-1 maps each byte to one char, so a byte sequence can be searched in the file
        // with String.contains.
        String file = new String(Files.readAllBytes(image.toPath()), StandardCharsets.ISO_8859_1);
        // decryptData gives back the plain picture bytes, which the checks below compare with the
        // file.
        byte[] picture = (byte[]) store.decryptData(image);
        // Neither the picture's first 16 bytes nor the first 64 characters of its Base64 form may
        // appear in the stored file.
        assertFalse(file.contains(new String(picture, 0, 16, StandardCharsets.ISO_8859_1)));
        assertFalse(file.contains(Base64.encodeObject(picture).substring(0, 64)));

        // view: the thumbnail opens the picture, decrypted
        GridView thumbnails = documents.getView().findViewById(R.id.listGridViewJustf);
        thumbnails.getAdapter().getView(0, null, thumbnails).performClick();
        // The thumbnail opens a dialog, and the image view is looked up in that dialog, not on the
        // page.
        ImageView viewer = ShadowDialog.getLatestDialog().findViewById(R.id.imgViewJustf);
        // The picture is decrypted and decoded asynchronously, so the test waits for the drawable
        // before comparing widths with the decoded bytes.
        eventually(() -> viewer.getDrawable() != null);
        assertEquals(BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth(),
                ((BitmapDrawable) viewer.getDrawable()).getBitmap().getWidth());
        // the viewer shows the picture, not the documents screen's buttons
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnAjtDoc));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRetour).performClick();

        // delete: in delete mode a tap on the thumbnail removes the picture and its files
        documents.btnSupDoc.performClick();
        // With delete mode on, a tap on the thumbnail deletes the document instead of opening the
        // viewer.
        thumbnails.getAdapter().getView(0, null, thumbnails).performClick();
        assertTrue(((List<?>) store.importEncryptedDataSerialisable("FILE_SAVE_IMG_ETRANGER")).isEmpty());
        assertFalse(image.exists());
        // With no document left, the block for adding one is shown again.
        assertEquals(View.VISIBLE, documents.getView().findViewById(R.id.layoutAjtJustif).getVisibility());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void inDeleteModeTheCrossOfAPhotoDeletesIt() throws Exception {
        shadowOf(BasePlugin.getPluginContext().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ContentActivity shell = createVault();
        content(shell).getView().findViewById(R.id.btnAjtDoc).performClick();
        GridView grid = ((EtrangerListCategoriesContent) content(shell)).getView().findViewById(R.id.listGridViewNotes);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgCategorie).performClick();
        content(shell).getView().findViewById(R.id.btnShotPic).performClick();
        eventually(() -> content(shell) instanceof FraisVisualiserPhotoContent);
        content(shell).getView().findViewById(R.id.btnSauvegarder).performClick();
        eventually(() -> content(shell) instanceof EtrangerHomeDocumentsContent
                && ((EtrangerHomeDocumentsContent) content(shell)).btnSupDoc.isEnabled());
        EtrangerHomeDocumentsContent documents = content(shell);

        // Delete mode must be on before the cross on each thumbnail takes effect.
        documents.btnSupDoc.performClick();
        GridView thumbnails = documents.getView().findViewById(R.id.listGridViewJustf);
        // The cross on the first thumbnail deletes it; the empty list read back from the encrypted
        // store shows the deletion was saved.
        thumbnails.getAdapter().getView(0, null, thumbnails).findViewById(R.id.imgBtnSupImage).performClick();
        ImportExportData store = new ImportExportData(shell.getActivity());
        assertTrue(((List<Justificatif>) store.importEncryptedDataSerialisable("FILE_SAVE_IMG_ETRANGER")).isEmpty());
    }
}
