/*
 * Drives the expense notes end to end under Robolectric. openExpenseNotes starts the app and
 * navigates to the features shell on the notes' home, keeping the shell and its activity in fields
 * that the helpers read. Every helper acts on whatever page the shell shows at that moment. It
 * finds the page through content, which idles the main looper first so pending page changes land.
 * click, zone, category and answer return the page shown afterwards. Tests chain these helpers as
 * a user moves through pages, then check what the pages show and what ConfigFrais and
 * ImportExportData read back from the current profile's files.
 */
package com.teldatec.cdn.activity.frais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;
import com.ixrito.pluginocitofeatures.helpers.MiscHelper;
import com.ixrito.pluginocitofeatures.navigation.TeldatecController;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;
import com.ixrito.templateoriginalcdn.LauncherTest;
import com.ixrito.templateoriginalcdn.OriginalCDNMainController;
import com.teldatec.calendar.Cell;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.ContentActivity;
import com.teldatec.cdn.activity.frais.bean.Categorie;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.bean.Note;
import com.teldatec.cdn.activity.frais.bean.TVA;
import com.teldatec.cdn.activity.frais.content.FraisAjtDepContent;
import com.teldatec.cdn.activity.frais.content.FraisDetailListNotesDeFraisContent;
import com.teldatec.cdn.activity.frais.content.FraisHomeAjtDepContent;
import com.teldatec.cdn.activity.frais.content.FraisHomeStatsContent;
import com.teldatec.cdn.activity.frais.content.FraisListNotesDeFraisContent;
import com.teldatec.cdn.activity.frais.content.FraisVisualiserPhotoContent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import testsupport.AppTestCase;

/**
 * The expense notes, opened as the main menu's "Notes de frais" entry opens them: the features
 * shell on the expense notes' home, whose tabs and pages do the rest.
 */
public class FraisTest extends AppTestCase {

    /**
     * Both fields are set again by every call to menuExpenseNotes, so after a profile switch they
     * refer to the newly opened shell.
     */
    private OriginalCDNMainController main;
    private ContentActivity shell;

    /** Starts the app and opens the expense notes as the main menu's entry does. */
    private Fragment openExpenseNotes() throws Exception {
        // The app starts signed in; the profile folder is checked separately, since it is made on
        // the side.
        LauncherTest.startApp(true);
        Fragment home = menuExpenseNotes();
        // the files go to the current profile's folder: the start makes the initial profile (0) on the side
        eventually(() -> "0".equals(MiscHelper.getCurrentProfileStore()));
        return home;
    }

    /**
     * What the main menu's "Notes de frais" entry runs: the features shell ("teldatecFeatures/root")
     * on the page "notesDeFrais", the expense notes' home.
     */
    private Fragment menuExpenseNotes() throws Exception {
        // the first start in a test run takes longer than eventually waits
        for (long end = System.currentTimeMillis() + 30000; LauncherTest.top() == null && System.currentTimeMillis() < end; ) {
            // Until the launcher has a top controller the looper is idled in 10 ms steps, giving
            // up after 30 s without failing here.
            LauncherTest.idle();
            Thread.sleep(10);
        }
        // The top before navigating is kept so that only a new TeldatecController counts; the
        // profile test reopens the notes while an older shell may still be on top.
        BaseController before = LauncherTest.top();
        NavigationRequest request = new NavigationRequest(TeldatecFeaturesPlugin.getExposedNavigation("TeldatecFeaturesRootController"));
        request.getParameters().putString("pageName", "notesDeFrais");
        // Subscribing with a default observer is what starts the navigation; its result is not
        // used.
        BasePlugin.getPluginContext().navigateTo(request).subscribe(new DefaultObserver<ActionResult>());
        eventually(() -> {
            BaseController top = LauncherTest.top();
            // The condition also fills the shell field as a side effect, so once it holds, shell
            // is the new controller's content fragment.
            shell = top instanceof TeldatecController && top != before
                    ? (ContentActivity) top.getChildFragmentManager().findFragmentById(R.id.teldatecContent) : null;
            return shell != null && content() != null;
        });
        // The activity hosting the shell gives the strings, the ImportExportData stores and the
        // started intents that the tests check.
        main = (OriginalCDNMainController) shell.getActivity();
        return content();
    }

    /** The page the shell shows. */
    private Fragment content() {
        shadowOf(Looper.getMainLooper()).idle();
        // The page is the fragment in the main content container next to the shell, looked up anew
        // on every call.
        return shell.getParentFragmentManager().findFragmentById(R.id.main_content);
    }

    private View view(int id) {
        // Ids are searched only inside the current page's view, so a view of a page left behind is
        // not found.
        return content().getView().findViewById(id);
    }

    private Fragment click(int id) {
        view(id).performClick();
        // The returned page is read after the click's posted work has run, so it is the page the
        // click led to.
        return content();
    }

    /** Taps a row of the expense page (a FraisDescZoneView or FraisDescTVAView). */
    private Fragment zone(int id) {
        // The row's click listener sits on its layoutParent child, so that child is clicked rather
        // than the row itself.
        view(id).findViewById(R.id.layoutParent).performClick();
        return content();
    }

    private void type(int id, String text) {
        EditText edit = (EditText) view(id);
        // The field takes the focus before its text is set, as it would when a user types into it.
        edit.requestFocus();
        edit.setText(text);
    }

    /** The row of a list or grid as its adapter makes it. */
    private View row(int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) view(listId);
        // The adapter builds a fresh row that is not attached to the list, but its listeners act
        // on the same data as the rows on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Answers the dialog on top with its positive (or negative) button. */
    private Fragment answer(boolean positive) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the latest dialog is answered, so the call must come right after the step that
        // opened it.
        dialog.getButton(positive ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        return content();
    }

    private static String dialogMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static List<Depense> expenses() {
        // The expenses saved so far, read back after each action to check what was stored.
        return ConfigFrais.getListDepenes(null);
    }

    /** The home's "add an expense" with a new note of that title: the expense page. */
    private Fragment newExpenseInANewNote(String note) {
        // The home's row is found by its label; the note's title is typed on the next page, and
        // validating leads to the expense page.
        LauncherTest.clickRow(content().getView(), "Ajouter une dépense");
        type(R.id.editZoneTxt, note);
        return click(R.id.btnValider);
    }

    /** The expense's amount page, its total typed and validated. */
    private Fragment amount(String total) {
        zone(R.id.layoutMontantTTC);
        // The text is typed as a user would, with a decimal comma such as "45,50", or left empty.
        type(R.id.editTextTotal, total);
        return click(R.id.btnValider);
    }

    /** The expense's category page, one of its categories chosen. */
    private Fragment category(String title) {
        zone(R.id.layoutCategorieDep);
        AdapterView<?> grid = (AdapterView<?>) view(R.id.listGridViewNotes);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Categories are matched by title across the whole grid; when none matches, the loop
            // ends and the AssertionError names the missing title.
            if (title.equals(((Categorie) grid.getAdapter().getItem(i)).getTitre())) {
                row(R.id.listGridViewNotes, i).findViewById(R.id.imgCategorie).performClick();
                return content();
            }
        }
        throw new AssertionError("no category " + title);
    }

    /** The calendar cell of the given day in the month shown. */
    private static View cell(View view, int day, String month) {
        // A calendar cell carries a Cell tag, and it matches only when both its day and its
        // "MM/yyyy" month agree. For example, day 15 with the current month, never a 15th of
        // another month the slider may also hold.
        if (view.getTag() instanceof Cell) {
            Cell cell = (Cell) view.getTag();
            return cell.getJour() == day && month.equals(new SimpleDateFormat("MM/yyyy").format(cell.getDate())) ? view : null;
        }
        // The search goes depth first through the view tree and stops at the first matching cell,
        // returning null when there is none.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cell(((ViewGroup) view).getChildAt(i), day, month);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Touches a row of the page once laid out on a screen, where a row with nothing in it has no height. */
    private void touchRow(int id) {
        // Laying the page out gives its rows real sizes; unlaid, every row would have height 0 and
        // the assertion could not tell an empty row from a filled one.
        LauncherTest.layOut(content().getView());
        assertTrue(view(id).getHeight() > 0);
        touch(view(id));
    }

    private void touch(View view) {
        // The touch lands at (1, 1) in the view's own coordinates and goes straight to the view,
        // with no routing through the page.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** An expense added through the home with its amount and category, saved: its note's page. */
    private Fragment addExpense(String note, String total, String category) {
        newExpenseInANewNote(note);
        amount(total);
        category(category);
        // Saving the expense leads to its note's page.
        return click(R.id.btnSaveDepense);
    }

    @Test
    public void anExpenseIsAddedWithItsAmountDateAndCategoryIntoANewNote() throws Exception {
        assertTrue(openExpenseNotes() instanceof FraisHomeAjtDepContent);
        assertTrue(newExpenseInANewNote("Mission Lille") instanceof FraisAjtDepContent);
        // "45,50" is read with a decimal comma and saved as 45.5.
        amount("45,50");
        category("Repas");
        // the calendar view: the 15th of this month
        zone(R.id.layoutDateDep);
        // The month is the current one, so the test works in any month.
        String month = new SimpleDateFormat("MM/yyyy").format(new Date());
        touch(cell(view(R.id.sliderCalendar), 15, month));
        // The chosen day shows in the date row as "15/" followed by the month.
        assertEquals("15/" + month, text(((ViewGroup) view(R.id.layoutDateDep)).findViewById(R.id.txtZoneValue)));

        Fragment note = click(R.id.btnSaveDepense);

        assertTrue(note instanceof FraisDetailListNotesDeFraisContent);
        assertEquals("Note : Mission Lille", text(view(R.id.txtTitre)));
        assertEquals("1 dépense(s)", text(view(R.id.txtNbrDepenses)));
        Depense saved = expenses().get(0);
        assertEquals(45.5, saved.getTotal(), 0);
        // With nothing else set, the amount reimbursed equals the total, 45.5.
        assertEquals(45.5, saved.getRembourse(), 0);
        assertEquals("Repas", saved.getCategorie().getTitre());
        assertEquals("15/" + month, new SimpleDateFormat("dd/MM/yyyy").format(saved.getDateDepense()));
        // A newly saved expense is in progress.
        assertEquals(Depense.ETAT_DEPENSE.EN_COURS, saved.getEtat());
    }

    @Test
    public void anExpenseIsEditedThenDeletedFromItsNote() throws Exception {
        openExpenseNotes();
        addExpense("Salon", "30", "Taxi");
        // The first row of the note's list opens the saved expense for editing, with its delete
        // button shown.
        row(R.id.listNotes, 0).performClick();
        assertTrue(content() instanceof FraisAjtDepContent);
        assertEquals(View.VISIBLE, view(R.id.btnSupprimer_dep).getVisibility());
        // an amount left empty keeps the one saved
        amount("");
        click(R.id.btnSaveDepense_dep);
        // The empty amount left 30 as it was.
        assertEquals(30.0, expenses().get(0).getTotal(), 0);

        row(R.id.listNotes, 0).performClick();
        amount("32,40");
        Fragment note = click(R.id.btnSaveDepense_dep);
        assertTrue(note instanceof FraisDetailListNotesDeFraisContent);
        // The edit replaced the expense rather than adding a second one, and 32,40 is saved as
        // 32.4.
        assertEquals(1, expenses().size());
        assertEquals(32.4, expenses().get(0).getTotal(), 0);

        row(R.id.listNotes, 0).performClick();
        click(R.id.btnSupprimer_dep);
        // Deleting asks for confirmation, and the positive answer removes the expense.
        answer(true);
        assertTrue(expenses().isEmpty());
    }

    @Test
    public void aVatRateIsAddedAndTheVatOfTheAmountComputedAtThatRate() throws Exception {
        openExpenseNotes();
        newExpenseInANewNote("Fournitures");
        amount("120");
        zone(R.id.layoutTVAARembourser);
        type(R.id.editNewTVA, "20");
        click(R.id.btnAddTva);
        ViewGroup rates = (ViewGroup) view(R.id.tvaListContainer);
        View rate = rates.getChildAt(0);
        // Four rates were listed before; the new one makes five and is shown first, formatted as
        // "20,00%".
        assertEquals(5, rates.getChildCount());
        assertEquals("20,00%", text(rate.findViewById(R.id.taux)));
        // the VAT contained in 120 at 20 %
        rate.findViewById(R.id.btnCalculAuto).performClick();
        // 120 including VAT at 20 % gives 120 − 120 / 1.2 = 20, shown as "20,00".
        assertEquals("20,00", text(rate.findViewById(R.id.editMontant)));
        click(R.id.btnValider);
        click(R.id.btnSaveDepense);

        TVA vat = expenses().get(0).getTvaList().get(0);
        // The stored rate and VAT use a decimal point, "20.00", unlike the comma shown on screen.
        assertEquals("20.00", vat.taux);
        assertEquals(20.0, Double.parseDouble(vat.montantTva), 0);
        // In the stored rates list the new rate is at index 4, after the four others, though the
        // page shows it first.
        assertEquals("20.00", ((List<Note>) new ImportExportData(main).importDataSerialisable("FILE_TVA")).get(4).getTitre());
    }

    @Test
    public void aVatRateThatIsNotANumberIsNotAdded() throws Exception {
        openExpenseNotes();
        newExpenseInANewNote("Péage");
        amount("12");
        zone(R.id.layoutTVAARembourser);
        type(R.id.editNewTVA, ",");
        click(R.id.btnAddTva);
        // A lone comma is not a number, so the list keeps its four rates.
        assertEquals(4, ((ViewGroup) view(R.id.tvaListContainer)).getChildCount());
    }

    @Test
    public void aCategoryAddedForAnExpenseIsDeletedFromTheListAndTheExpenseKeepsIt() throws Exception {
        openExpenseNotes();
        newExpenseInANewNote("Route");
        amount("8");
        zone(R.id.layoutCategorieDep);
        type(R.id.editZoneTxt, "Pressing");
        click(R.id.btnValider);
        click(R.id.btnSaveDepense);
        // A category typed on the category page is created and given to the expense.
        assertEquals("Pressing", expenses().get(0).getCategorie().getTitre());

        // btnAjouter starts another expense in the same note, so the category page can be
        // reopened.
        click(R.id.btnAjouter);
        zone(R.id.layoutCategorieDep);
        assertEquals(View.VISIBLE, view(R.id.btnCorbeilList).getVisibility());
        // The trash button turns on delete mode for the categories.
        click(R.id.btnCorbeilList);
        AdapterView<?> grid = (AdapterView<?>) view(R.id.listGridViewNotes);
        int count = grid.getAdapter().getCount();
        // The added category is expected second to last in the grid.
        int added = count - 2;
        assertEquals("Pressing", ((Categorie) grid.getAdapter().getItem(added)).getTitre());
        row(R.id.listGridViewNotes, added).findViewById(R.id.imgBtnSupCategorie).performClick();

        // The grid has one entry fewer once the category is deleted.
        assertEquals(count - 1, grid.getAdapter().getCount());
        List<Categorie> kept = (List<Categorie>) new ImportExportData(main).importDataSerialisable("FILE_CATEGORIES");
        assertFalse(kept.stream().anyMatch(c -> "Pressing".equals(c.getTitre())));
        // The deleted category is gone from the stored categories, while the saved expense still
        // has it.
        assertEquals("Pressing", expenses().get(0).getCategorie().getTitre());
    }

    @Test
    public void theNotesAreKeptPerProfileAndReloadedWithIt() throws Exception {
        openExpenseNotes();
        addExpense("Séminaire", "90", "Repas");
        Bundle pro = new Bundle();
        pro.putString("ProfileName", "Pro");
        // Adding the profile returns its id, which is used both to switch to it and to remove it.
        int proId = await(BasePlugin.getPluginContext().runCommand(profileCommand("AddProfilesCommand", pro))).getData().getInt("profileId");
        // The finally block removes the added profile even when an assertion fails.
        try {
            switchProfile(String.valueOf(proId));
            // The notes are reopened after each switch, which also refreshes the shell and
            // activity fields.
            menuExpenseNotes();
            ((ViewGroup) view(R.id.layoutMenu)).findViewById(R.id.btnMenuNotes).performClick();
            // The new profile has no note in progress.
            assertEquals("0", text(view(R.id.txtDossiersEnCours)));

            switchProfile("0");
            menuExpenseNotes();
            ((ViewGroup) view(R.id.layoutMenu)).findViewById(R.id.btnMenuNotes).performClick();
            // Back on the initial profile its one note shows again, with its title read back.
            assertEquals("1", text(view(R.id.txtDossiersEnCours)));
            assertEquals("Séminaire", expenses().get(0).getTitre());
        } finally {
            Bundle remove = new Bundle();
            remove.putInt("profileId", proId);
            awaitAll(BasePlugin.getPluginContext().runCommand(profileCommand("RemoveProfilesCommand", remove)));
        }
    }

    private static CommandRequest profileCommand(String name, Bundle parameters) {
        CommandRequest request = new CommandRequest(ProfileManagementPlugin.getExposedCommand(name));
        // The given parameters are copied into the command's own bundle.
        request.getParameters().putAll(parameters);
        return request;
    }

    private static void switchProfile(String id) throws Exception {
        Bundle parameters = new Bundle();
        parameters.putString("profileId", id);
        // Cookies are not saved on the switch.
        parameters.putBoolean("saveCookies", false);
        await(BasePlugin.getPluginContext().runCommand(profileCommand("SwitchProfilesCommand", parameters)));
        // The switch completes later, so the test waits until the current profile store is the
        // requested id.
        eventually(() -> id.equals(MiscHelper.getCurrentProfileStore()));
    }

    @Test
    public void kilometresGiveTheAmountAtTheAllowanceOfTheSettings() throws Exception {
        openExpenseNotes();
        ((ViewGroup) content().getView().findViewById(R.id.layoutMenu)).findViewById(R.id.btnMenuReglages).performClick();
        content();
        ((EditText) view(R.id.layoutRegKilometrique).findViewById(R.id.editTxtZoneValueDouble)).setText("0,5");
        click(R.id.btnSaveDepense);
        // Saving the settings shows a confirmation that must be dismissed before the menu is used.
        answer(true);

        ((ViewGroup) view(R.id.layoutMenu)).findViewById(R.id.btnMenuAjtDepense).performClick();
        content();
        newExpenseInANewNote("Tournée");
        // The kilometre row stays hidden until the Kilométrage category is chosen.
        assertFalse(view(R.id.layoutTransportKilometrage).isShown());
        category("Kilométrage");
        zone(R.id.layoutTransportKilometrage);
        // The allowance from the settings is shown on the kilometre page as "0.5".
        assertEquals("0.5", text(view(R.id.editZoneKilometrageIndemnites)));
        type(R.id.editZoneKilometrage, "120");
        click(R.id.btnValider);

        // The distance shows as "120,00 Km" on the expense page.
        assertEquals("120,00 Km", text(((ViewGroup) view(R.id.layoutTransportKilometrage)).findViewById(R.id.txtZoneValue)));
        click(R.id.btnSaveDepense);
        // 120 km at 0.5 per km gives a total of 60.
        assertEquals(60.0, expenses().get(0).getTotal(), 0);
    }

    @Test
    public void aReceiptPhotoTakenFromTheHomeWaitsAmongTheReceiptsToProcess() throws Exception {
        shadowOf(BasePlugin.getPluginContext().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openExpenseNotes();
        // no receipt yet: the receipts' block is hidden
        assertFalse(view(R.id.nbrJustif).isShown());
        LauncherTest.clickRow(content().getView(), "Prendre une photo");
        // The photo starts from the home's "Prendre une photo" row, not from an expense.
        click(R.id.btnShotPic);
        eventually(() -> content() instanceof FraisVisualiserPhotoContent);
        // the first photo comes with a word on receipts kept as photos
        assertEquals(main.getString(R.string.frais_aide_dematerialisation), dialogMessage());
        answer(true);

        click(R.id.btnSauvegarder);
        // The save question appears asynchronously, so the test waits for a shown dialog before
        // reading its message.
        eventually(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Souhaitez-vous saisir la dépense associée à ce justificatif ?", dialogMessage());
        // Declining to enter an expense returns to the home and keeps the photo as a receipt still
        // to process.
        Fragment home = answer(false);

        assertTrue(home instanceof FraisHomeAjtDepContent);
        assertTrue(view(R.id.nbrJustif).isShown());
        assertEquals("Justificatifs à traiter (1)", text(view(R.id.nbrJustif)));
        // the receipts' list is kept encrypted: a plain read fails, the decrypting one reads it back
        assertNull(new ImportExportData(main).importDataSerialisable("FILE_JUSTIFICATIFS"));
        List<Note> receipts = (List<Note>) new ImportExportData(main).importEncryptedDataSerialisable("FILE_JUSTIFICATIFS");
        // The first receipt's title names its image file, which must exist.
        assertTrue(ConfigFrais.getCheminPiecesJointsImg(main, receipts.get(0).getTitre()).exists());
    }

    @Test
    public void theCameraPageHoldsOnePreview() throws Exception {
        shadowOf(BasePlugin.getPluginContext().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openExpenseNotes();
        LauncherTest.clickRow(content().getView(), "Prendre une photo");
        content();
        // Opening the camera page must give exactly one preview view.
        assertEquals(1, ((ViewGroup) view(R.id.cameraPreview)).getChildCount());
    }

    @Test
    public void notesAreListedByStatusRenamedAndDeleted() throws Exception {
        openExpenseNotes();
        addExpense("Visite client", "12", "Parking");
        // list: the notes tab counts the notes in progress, which open their list
        click(R.id.btnRetour);
        // Two backs lead from the note's page to the notes tab, which counts one note in progress.
        click(R.id.btnRetour);
        assertEquals("1", text(view(R.id.txtDossiersEnCours)));
        // The in-progress row is touched after layout, where a row with no notes would have no
        // height.
        touchRow(R.id.layoutEnCours);
        assertTrue(content() instanceof FraisListNotesDeFraisContent);
        // The CSV send button stays hidden until sending is chosen.
        assertFalse(view(R.id.btnEnvoiCSV).isShown());
        assertEquals("Note : Visite client", text(row(R.id.listNotes, 0).findViewById(R.id.txtTitreCategorie)));

        // rename: a long press on the note's title
        row(R.id.listNotes, 0).performClick();
        content();
        // A long press on the title turns it into an editable field.
        view(R.id.txtTitre).performLongClick();
        EditText title = (EditText) view(R.id.editTxtTitre);
        title.setText("Visite Dupont");
        // The Done action commits the new title, which is shown on the page and saved on the
        // note's expense.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Note : Visite Dupont", text(view(R.id.txtTitre)));
        assertEquals("Visite Dupont", expenses().get(0).getTitre());

        // delete: the note and its expenses
        click(R.id.btnSupprimer);
        // Confirming the deletion removes the note with its expenses, and the list of note titles
        // is empty as well.
        answer(true);
        assertTrue(expenses().isEmpty());
        assertTrue(ManagerDepense.getInstance().actualiseListTitres().isEmpty());
    }

    @Test
    public void theSettingsKeepTheUserInformation() throws Exception {
        openExpenseNotes();
        ((ViewGroup) view(R.id.layoutMenu)).findViewById(R.id.btnMenuReglages).performClick();
        content();
        zoneText(R.id.layoutRegNom, "Martin");
        zoneText(R.id.layoutRegPrenom, "Claire");
        zoneText(R.id.layoutRegEmailDest, "compta@exemple.fr");
        // Saving the settings confirms with a message.
        click(R.id.btnSaveDepense);
        assertEquals("Vos données ont bien été enregistrées", dialogMessage());
        answer(true);

        ((ViewGroup) view(R.id.layoutMenu)).findViewById(R.id.btnMenuAide).performClick();
        ((ViewGroup) view(R.id.layoutMenu)).findViewById(R.id.btnMenuReglages).performClick();
        // The values are read back after leaving the settings for the help tab and returning, so
        // they come from what was saved.
        assertEquals("Martin", text(view(R.id.layoutRegNom).findViewById(R.id.txtZoneValue)));
        assertEquals("compta@exemple.fr", text(view(R.id.layoutRegEmailDest).findViewById(R.id.txtZoneValue)));
    }

    /** Types into a settings row. */
    private void zoneText(int id, String value) {
        ((EditText) view(id).findViewById(R.id.txtZoneValue)).setText(value);
    }

    @Test
    public void theHelpRecommendsTheAppByMail() throws Exception {
        openExpenseNotes();
        ((ViewGroup) view(R.id.layoutMenu)).findViewById(R.id.btnMenuAide).performClick();
        content();
        // The help's row to recommend the app starts a chooser.
        LauncherTest.clickRow(content().getView(), "Recommander l'application");

        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the mail intent in EXTRA_INTENT, and the checks read the intent inside
        // it.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Découvrez l'application "));
        // The mail text must hold the app's store link; on failure the assertion prints the text.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void theStatisticsTotalTheExpensesOfEachCategory() throws Exception {
        openExpenseNotes();
        addExpense("Déplacement", "20", "Taxi");
        // btnAjouter adds a second expense to the same note, again under Taxi.
        click(R.id.btnAjouter);
        amount("35");
        category("Taxi");
        click(R.id.btnSaveDepense);
        click(R.id.btnAjouter);
        amount("80");
        category("Hébergement");
        click(R.id.btnSaveDepense);
        // back to the notes tab, then the statistics tab
        click(R.id.btnRetour);
        click(R.id.btnRetour);
        ((ViewGroup) view(R.id.layoutMenu)).findViewById(R.id.btnMenuStats).performClick();
        assertTrue(content() instanceof FraisHomeStatsContent);
        AdapterView<?> stats = (AdapterView<?>) view(R.id.listStats);
        // Two categories are listed: Taxi totals 20 + 35 = 55, and Hébergement 80.
        assertEquals(2, stats.getAdapter().getCount());
        assertEquals("Hébergement : 80,00 €", stats.getAdapter().getItem(0));
        assertEquals("Taxi : 55,00 €", stats.getAdapter().getItem(1));
    }

    @Test
    public void aNoteIsExportedAsAPdfAttachedToAMail() throws Exception {
        // The storage permission lets the export write the PDF without a request.
        shadowOf(BasePlugin.getPluginContext().getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openExpenseNotes();
        addExpense("Congrès", "150", "Hébergement");
        // the sending choices show once "Envoyer" is touched
        assertFalse(view(R.id.btnEnvoiPDF).isShown());
        click(R.id.btnEnvoyer);
        assertTrue(view(R.id.btnEnvoiPDF).isShown());
        click(R.id.btnEnvoiPDF);
        // Confirming the export builds the PDF and starts the mail chooser.
        answer(true);
        content();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", mail.getType());
        assertEquals("Note(s) de frais", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is named export_ followed by the note's title and .pdf.
        assertEquals("export_Congrès.pdf", attached.getLastPathSegment());
        byte[] pdf = Files.readAllBytes(new File(main.getExternalFilesDir(null), "Export_notes_de_frais/export_Congrès.pdf").toPath());
        // The file starts with the PDF header, and its trimmed end is the "%%EOF" marker.
        assertEquals("%PDF-", new String(pdf, 0, 5, StandardCharsets.ISO_8859_1));
        assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).trim().endsWith("%%EOF"));
        // sending the note by mail moves it to the notes sent
        assertEquals(Depense.ETAT_DEPENSE.ENVOYEE, expenses().get(0).getEtat());
    }

    @Test
    public void notesSentTogetherAreEachAttachedToTheMail() throws Exception {
        shadowOf(BasePlugin.getPluginContext().getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openExpenseNotes();
        addExpense("Congrès", "150", "Hébergement");
        click(R.id.btnRetour);
        click(R.id.btnRetour);
        ((ViewGroup) view(R.id.layoutMenu)).findViewById(R.id.btnMenuAjtDepense).performClick();
        content();
        addExpense("Salon", "40", "Taxi");
        click(R.id.btnRetour);
        click(R.id.btnRetour);
        touchRow(R.id.layoutEnCours);
        // Checking two notes in the list sends them together.
        row(R.id.listNotes, 0).findViewById(R.id.checkBoxZoneValue).performClick();
        row(R.id.listNotes, 1).findViewById(R.id.checkBoxZoneValue).performClick();
        click(R.id.btnEnvoyer);
        click(R.id.btnEnvoiPDF);
        answer(true);
        content();

        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With two notes, EXTRA_STREAM holds a list of URIs, one PDF per note.
        List<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, attached.size());
        assertTrue(attached.stream().anyMatch(uri -> "export_Congrès.pdf".equals(uri.getLastPathSegment())));
        assertTrue(attached.stream().anyMatch(uri -> "export_Salon.pdf".equals(uri.getLastPathSegment())));
    }

    @Test
    public void aOneWordCommentIsWrittenInTheNotesPdf() throws Exception {
        shadowOf(BasePlugin.getPluginContext().getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openExpenseNotes();
        newExpenseInANewNote("Colloque");
        amount("60");
        category("Repas");
        // The comments row is clicked directly, unlike the rows handled by zone.
        view(R.id.layoutCommentaires).performClick();
        content();
        type(R.id.editCommentaire, "Urgent");
        click(R.id.btnValider);
        click(R.id.btnSaveDepense);
        click(R.id.btnEnvoyer);
        click(R.id.btnEnvoiPDF);
        answer(true);
        content();

        byte[] pdf = Files.readAllBytes(new File(main.getExternalFilesDir(null), "Export_notes_de_frais/export_Colloque.pdf").toPath());
        // "Tj" is PDF's operator for showing a string, so finding "Urgent) Tj" in the raw bytes
        // shows the comment was written as text in the note's PDF.
        assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).contains("Urgent) Tj"));
    }
}
