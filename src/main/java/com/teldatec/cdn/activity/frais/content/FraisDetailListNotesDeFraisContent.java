/*
 * Shows one expense note, meaning a title plus its expenses in a single state, and lets the user
 * change that state, rename the note, add or open an expense, delete the whole note, or send it as
 * CSV or PDF. onCreateView inflates the layout, and setupContent binds the views and listeners.
 * setExtra then restores the title and state, and initContent builds the adapter and the rename
 * handling before initButtons fills the list and totals. All methods share the static title and
 * state fields and the ManagerDepense singleton. State changes rewrite the stored expense list
 * through ConfigFrais and then close this content.
 */
package com.teldatec.cdn.activity.frais.content;

import com.flurry.android.FlurryAgent;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.adapter.FraisDetailListNotesAdapter;
import com.teldatec.cdn.activity.adapter.listener.FraisDetailListNotesAdapterListener;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.frais.ConfigFrais;
import com.teldatec.cdn.activity.frais.FonctionsNote;
import com.teldatec.cdn.activity.frais.ManagerDepense;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.bean.Note;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.models.PermissionInfo;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.utils.PermissionsUtil;
import com.ixrito.composer.coreapi.views.utils.FontUtils;


import rx.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Serves as the click listener for its buttons and status layouts, the long-click listener for the
 * title, and the adapter listener for taps on an expense row.
 */
public class FraisDetailListNotesDeFraisContent extends AContent implements View.OnClickListener, FraisDetailListNotesAdapterListener, View.OnLongClickListener {

    FraisDetailListNotesAdapter adapter;

    /**
     * Static, so the current note title and state outlive a single instance and are read by every
     * method here; setExtra and onSaveInstanceState move them into and out of a Bundle.
     */
    static String titreDepenseCurrent;
    static Depense.ETAT_DEPENSE typeDepenseCurrent;

    View            mOriginalContentView;
    TextView        txtCharge;
    TextView        txtRembourser;
    TextView        txtTitre;
    EditText        editTxtTitre;
    TextView        txtNbrDepenses;
    ListView        listNotes;
    Button btnModifier;
    Button btnAjouter;
    Button btnEnvoiCSV;
    Button btnEnvoiPDF;
    Button btnEnvoyer;
    LinearLayout layoutEnvoyer;
    LinearLayout layoutModifierStatut;
    LinearLayout layoutBlocDetailNote;

    RelativeLayout layoutEnCours;
    RelativeLayout layoutEnvoyee;
    RelativeLayout layoutRemboursee;
    RelativeLayout layoutRefusee;
    RelativeLayout layoutRembourseLabel;
    RelativeLayout layoutMaCharge;
    ImageButton btnRetour;
    Button        btnSupprimer;

    /**
     * Only the direct TextView children get the colour, so nested text views keep theirs. The
     * second argument is a colour value, not a resource id: callers pass Color.WHITE or a value
     * from getColor. A null layout is ignored.
     */
    private void changeColorDefaut(ViewGroup layout, int ressource){
        if (layout == null)	return;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof TextView)
                ((TextView)v).setTextColor(ressource);
        }
    }

    /**
     * Records whether the state was something other than ENVOYEE, then sets the static state to
     * ENVOYEE and starts the send. With editStatus it also writes ENVOYEE to storage. If the state
     * changed, it drops one history entry and closes, so the screen built for the old state is not
     * shown again. Example: an EN_COURS note confirmed from the dialog sets refresh to true,
     * sends, stores ENVOYEE and closes.
     */
    private void confirmShareNote(String typeShare, List<Depense> listDepenseSend, boolean editStatus) {
        boolean refreshListReques = false;
        if (typeDepenseCurrent != Depense.ETAT_DEPENSE.ENVOYEE) {
            refreshListReques = true;
        }
        typeDepenseCurrent = Depense.ETAT_DEPENSE.ENVOYEE;

        this.shareNote(typeShare, listDepenseSend);
        if (editStatus) {
            updateListDepenses(Depense.ETAT_DEPENSE.ENVOYEE);
        }
        if (refreshListReques) {
            MainActivity.currentContext.removeFromHistory(1);
            closeContent();
        }
    }

    /**
     * Stores the state as its ordinal, which setExtra maps back through values(), so reordering
     * the ETAT_DEPENSE constants changes what saved bundles mean. Expects typeDepenseCurrent to be
     * set.
     */
    private Bundle getExtra(Bundle bundle){
        if(bundle == null)
            bundle = new Bundle();

        bundle.putString("titreDepenseCurrent", titreDepenseCurrent);

        bundle.putInt("typeDepenseCurrent", typeDepenseCurrent.ordinal());
        return bundle;
    }

    /**
     * A null state falls back to EN_COURS with a log entry. All four status layouts are first
     * reset to transparent, white text and clickable. The switch then marks the current one in
     * black with the selector background and removes its listener, so tapping the active state
     * does nothing.
     */
    private void initButtons(Depense.ETAT_DEPENSE etatDepense) {
        if (etatDepense == null) {
            TeldatecLog.e("CDN", "initButtons etatDepense = null :( :( :( :( :(");
            etatDepense = Depense.ETAT_DEPENSE.EN_COURS;
        }
        typeDepenseCurrent = etatDepense;
        layoutModifierStatut.setVisibility(View.GONE);
        layoutRembourseLabel.setVisibility(View.VISIBLE);
        layoutEnCours.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        layoutEnvoyee.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        layoutRefusee.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        layoutRemboursee.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        changeColorDefaut(layoutEnCours, Color.WHITE);
        changeColorDefaut(layoutEnvoyee, Color.WHITE);
        changeColorDefaut(layoutRefusee, Color.WHITE);
        changeColorDefaut(layoutRemboursee, Color.WHITE);
        layoutEnCours.setOnClickListener(this);
        layoutEnvoyee.setOnClickListener(this);
        layoutRefusee.setOnClickListener(this);
        layoutRemboursee.setOnClickListener(this);


        // The adapter must exist before this call, which is why initContent creates it before
        // calling initButtons.
        adapter.setEtatDepense(typeDepenseCurrent);

        switch (typeDepenseCurrent) {
            case EN_COURS:
                layoutBlocDetailNote.setBackgroundResource(R.drawable.bloc_detail_note_en_cours);
                changeColorDefaut(layoutEnCours, getResources().getColor(R.color.black));
                layoutEnCours.setOnClickListener(null);
                layoutEnCours.setBackgroundResource(R.drawable.selecteur_statut_multiple);
                break;

            case ENVOYEE:
                layoutBlocDetailNote.setBackgroundResource(R.drawable.bloc_detail_note_envoye);
                changeColorDefaut(layoutEnvoyee, getResources().getColor(R.color.black));
                layoutEnvoyee.setOnClickListener(null);
                layoutEnvoyee.setBackgroundResource(R.drawable.selecteur_statut_multiple);
                break;

            case REMBOURSEE:
                layoutBlocDetailNote.setBackgroundResource(R.drawable.bloc_detail_note_rembourse);
                changeColorDefaut(layoutRemboursee, getResources().getColor(R.color.black));
                layoutRemboursee.setOnClickListener(null);
                layoutRemboursee.setBackgroundResource(R.drawable.selecteur_statut_multiple);
                break;

            case REFUSEE:
                // A refused note has nothing refunded, so the refund label row is hidden.
                layoutRembourseLabel.setVisibility(View.GONE);
                layoutBlocDetailNote.setBackgroundResource(R.drawable.bloc_detail_note_refuse);
                changeColorDefaut(layoutRefusee, getResources().getColor(R.color.black));
                layoutRefusee.setOnClickListener(null);
                layoutRefusee.setBackgroundResource(R.drawable.selecteur_statut_multiple);
                break;

            default:
                break;
        }
        txtTitre.setText("Note : " + titreDepenseCurrent);


        // The list is rebuilt from storage on every call, so the adapter only ever holds expenses
        // of this title and this state.
        adapter.clear();

        List<Depense> list = managerDepense.getListDepenseByTitreAndEtat(titreDepenseCurrent, typeDepenseCurrent);
        // Sorted by Depense's natural ordering, the same ordering shareNote uses before sending.
        Collections.sort(list);

        // The refunded amount always sums getRembourse. The charge sums full totals for a refused
        // note and only positive charges otherwise. Example: REFUSEE with totals 20 and 30 gives a
        // charge of 50; EN_COURS with charges 5, -2 and 0 gives 5.
        double charge = 0, rembourse = 0;

        for (Depense tmp : list) {
            rembourse += tmp.getRembourse();
            if (typeDepenseCurrent == Depense.ETAT_DEPENSE.REFUSEE)
                charge += tmp.getTotal();
            else if (tmp.getCharge() > 0)
                charge += tmp.getCharge();
            adapter.add(tmp);
        }

        txtRembourser.setText(FonctionsNote.getAfficheDevise(rembourse));
        // An exact zero charge hides the personal charge row instead of showing a zero amount.
        if (charge == 0) {
            layoutMaCharge.setVisibility(View.GONE);
        }
        else {
            layoutMaCharge.setVisibility(View.VISIBLE);
            txtCharge.setText(FonctionsNote.getAfficheDevise(charge));
        }

        txtNbrDepenses.setText(adapter.getCount() + " dépense(s)");


        // Forces the ListView to redraw its rows after the adapter was cleared and refilled.
        listNotes.invalidateViews();
    }

    /**
     * The NULL state is mapped to EN_COURS before the adapter is built. The manager's expense and
     * title lists are refreshed first, so that initButtons and isGetTitreExiste read current data.
     */
    private void initContent() {
        if (typeDepenseCurrent == Depense.ETAT_DEPENSE.NULL)
            typeDepenseCurrent = Depense.ETAT_DEPENSE.EN_COURS;

        managerDepense = ManagerDepense.getInstance();
        managerDepense.actualiseListDepense();
        managerDepense.actualiseListTitres();

        layoutModifierStatut.setVisibility(View.GONE);
        adapter = new FraisDetailListNotesAdapter(getActivity(), R.id.listNotes, typeDepenseCurrent);
        adapter.setListener(this);



        if (titreDepenseCurrent == null || typeDepenseCurrent == null) {
            closeContent();
        }

        initButtons(typeDepenseCurrent);

        listNotes.setAdapter(adapter);



        // Both dialog builders are created once and reused by the rename listener below; their OK
        // buttons only dismiss.
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setMessage("Intitulé obligatoire.");

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        final AlertDialog.Builder alertIntitulerExiste = new AlertDialog.Builder(getActivity());

        alertIntitulerExiste.setMessage("Cet intitulé de note existe déjà et ne peut être réutilisé.");

        alertIntitulerExiste.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        // Handles only the IME Done action and returns false for any other action so default
        // handling applies. An empty title shows an alert and editing stays open. A title equal to
        // the current one apart from case is renamed directly. Any other title is rejected if
        // another note already uses it, otherwise the title is renamed through
        // getListTitreChangeTitre. Example: "Paris" to "PARIS" takes the first branch with no
        // duplicate check.
        editTxtTitre.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (editTxtTitre.getText().toString().length() == 0) {
                        alert.show();
                        return true;
                    }
                    if (titreDepenseCurrent.equalsIgnoreCase(editTxtTitre.getText().toString())) {
                        managerDepense.getListTitreChangeTitre(titreDepenseCurrent, editTxtTitre.getText().toString());
                        titreDepenseCurrent = editTxtTitre.getText().toString();
                    } else {
                        if (isGetTitreExiste(editTxtTitre.getText().toString())) {
                            alertIntitulerExiste.show();
                            return true;
                        } else {
                            managerDepense.getListTitreChangeTitre(titreDepenseCurrent, editTxtTitre.getText().toString());
                            titreDepenseCurrent = editTxtTitre.getText().toString();
                        }
                    }
                    // On success the edit field is swapped back for the label, which shows the new
                    // title, and the keyboard is hidden.
                    editTxtTitre.setVisibility(View.GONE);
                    txtTitre.setVisibility(View.VISIBLE);
                    txtTitre.setText("Note : " + editTxtTitre.getText().toString());
                    hideKeyBoard();

                    return true;
                }
                return false;
            }
        });

        hideLoader();
    }

    /**
     * Case-insensitive match against the manager's title list. A match with the current title
     * itself is excluded, so keeping one's own name never counts as a duplicate. A null or empty
     * title returns false.
     */
    private boolean isGetTitreExiste(String titre) {
        if (titre == null || titre.length() == 0)
            return false;

        List<Note> listTitre = managerDepense.getListTitre();

        for (Note tmp : listTitre) {
            if (titre.equalsIgnoreCase(tmp.getTitre()) && !titre.equalsIgnoreCase(titreDepenseCurrent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must run before initContent and initButtons because both use these fields. The status
     * layouts get listeners here, and initButtons later resets them and removes the one for the
     * active state.
     */
    private void setupContent() {
        layoutBlocDetailNote = (LinearLayout) mOriginalContentView.findViewById(R.id.layoutBlocDetailNote);
        layoutModifierStatut = (LinearLayout) mOriginalContentView.findViewById(R.id.layoutModifierStatut);
        layoutEnvoyer = (LinearLayout) mOriginalContentView.findViewById(R.id.layoutEnvoyerNote);
        txtNbrDepenses = (TextView) mOriginalContentView.findViewById(R.id.txtNbrDepenses);
        txtTitre = (TextView) mOriginalContentView.findViewById(R.id.txtTitre);
        txtCharge = (TextView) mOriginalContentView.findViewById(R.id.txtCharge);
        txtRembourser = (TextView) mOriginalContentView.findViewById(R.id.txtRembourser);
        listNotes = (ListView) mOriginalContentView.findViewById(R.id.listNotes);

        editTxtTitre = (EditText) mOriginalContentView.findViewById(R.id.editTxtTitre);

        btnModifier = (Button) mOriginalContentView.findViewById(R.id.btnModifier);
        btnModifier.setOnClickListener(this);
        btnEnvoyer = (Button) mOriginalContentView.findViewById(R.id.btnEnvoyer);
        btnEnvoyer.setOnClickListener(this);
        btnSupprimer = (Button) mOriginalContentView.findViewById(R.id.btnSupprimer);
        btnSupprimer.setOnClickListener(this);
        btnAjouter = (Button) mOriginalContentView.findViewById(R.id.btnAjouter);
        btnAjouter.setOnClickListener(this);
        btnRetour = (ImageButton) mOriginalContentView.findViewById(R.id.btnRetour);
        btnRetour.setOnClickListener(this);

        layoutRembourseLabel = (RelativeLayout) mOriginalContentView.findViewById(R.id.layoutRembourseLabel);
        layoutMaCharge = (RelativeLayout) mOriginalContentView.findViewById(R.id.layoutMaCharge);

        layoutEnCours = (RelativeLayout) mOriginalContentView.findViewById(R.id.layoutEnCours);
        layoutEnCours.setOnClickListener(this);

        layoutEnvoyee = (RelativeLayout) mOriginalContentView.findViewById(R.id.layoutEnvoyee);
        layoutEnvoyee.setOnClickListener(this);

        layoutRemboursee = (RelativeLayout) mOriginalContentView.findViewById(R.id.layoutRemboursee);
        layoutRemboursee.setOnClickListener(this);

        layoutRefusee = (RelativeLayout) mOriginalContentView.findViewById(R.id.layoutRefusee);
        layoutRefusee.setOnClickListener(this);

        btnEnvoiCSV = (Button) mOriginalContentView.findViewById(R.id.btnEnvoiCSV);
        btnEnvoiCSV.setOnClickListener(this);

        btnEnvoiPDF = (Button) mOriginalContentView.findViewById(R.id.btnEnvoiPDF);
        btnEnvoiPDF.setOnClickListener(this);
        // A long press on the title starts the inline rename handled in onLongClick.
        txtTitre.setOnLongClickListener(this);
    }

    /**
     * Logs an analytics event and takes a snapshot of the adapter's items. With expenses present,
     * an EN_COURS note first shows a warning that sending changes its state; OK then sends and
     * stores ENVOYEE. Notes in other states are sent at once without a state write. With no
     * expenses, an empty-note warning comes first; its OK follows the same rules and Annuler does
     * nothing.
     */
    private void shareNote(final String typeShare) {
        FlurryAgent.logEvent(getString(R.string.flurry_notes_de_frais_mail_from_detail_note));

        final List<Depense> listDepenseSend = new ArrayList<>();

        for (int i = 0; i < adapter.getCount(); i++) {
            listDepenseSend.add(adapter.getItem(i));
        }

        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setMessage("L'envoi d'une note de frais par e-mail entraîne automatiquement la modification du statut de la note.\nCelle-ci passera du statut\n« En cours de saisie »\nà « Envoyée ».");

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                confirmShareNote(typeShare, listDepenseSend, true);
            }
        });

        final AlertDialog.Builder alertNoNote = new AlertDialog.Builder(getActivity());

        alertNoNote.setMessage("Attention, certaines notes que vous souhaitez envoyer ne contiennent aucune dépense.");

        alertNoNote.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (typeDepenseCurrent == Depense.ETAT_DEPENSE.EN_COURS) {
                    alert.show();
                } else {
                    confirmShareNote(typeShare, listDepenseSend, false);
                }
            }
        });

        alertNoNote.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        if (listDepenseSend.size() != 0) {
            if (typeDepenseCurrent == Depense.ETAT_DEPENSE.EN_COURS) {
                alert.show();
            } else {
                confirmShareNote(typeShare,listDepenseSend, false);
            }
        } else {
            alertNoNote.show();
        }
        // The send panel is hidden right away, before any dialog is answered.
        layoutEnvoyer.setVisibility(View.GONE);
    }

    /**
     * Copies the full stored list. Each stored expense whose creation date equals that of any item
     * in oldList gets the new state and is moved to the end, so the creation date acts as
     * identity. setEtat changes the manager's own objects. Example: stored [A, B, C] with old [B]
     * returns [A, C, B] with B updated. If the manager list is null, an empty list is returned.
     */
    private List<Depense> updateEtatElementList(List<Depense> oldList, Depense.ETAT_DEPENSE EtatDepense) {
        List<Depense> listDepense = managerDepense.getListDepense();
        if (listDepense == null) {
            return new ArrayList<>();
        }
        List<Depense> newList = new ArrayList<>();
        newList.addAll(listDepense);
        for (Iterator<Depense> itList = listDepense.iterator(); itList.hasNext();) {
            Depense depenseTmp = itList.next();
            for (Iterator<Depense> itOld = oldList.iterator(); itOld.hasNext();) {
                Depense depenseOldTmp = itOld.next();
                if (depenseTmp.getDateCreation().compareTo(depenseOldTmp.getDateCreation()) == 0 && newList.indexOf(depenseTmp) != -1) {
                    newList.remove(depenseTmp);
                    depenseTmp.setEtat(EtatDepense);
                    newList.add(depenseTmp);
                }
            }
        }

        return newList;
    }

    /**
     * Updates the title's state in the manager first, and does so even when there is no adapter.
     * For REMBOURSEE each shown expense's receipt image is deleted and its link cleared, which is
     * what the Remboursée dialog warns about. The merged list is then saved and the manager
     * reloaded so the next screen reads the new state.
     */
    private void updateListDepenses(Depense.ETAT_DEPENSE etatDepense) {
        managerDepense.getListTitreChangeEtatDepense(titreDepenseCurrent, etatDepense);
        if (adapter == null) {
            return;
        }
        List<Depense> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Depense tmp = adapter.getItem(i);
            if (etatDepense == Depense.ETAT_DEPENSE.REMBOURSEE && tmp != null) {
                FonctionsNote.deleteImageDepense(tmp.getLienImage());
                tmp.setLienImage(null);
            }

            list.add(tmp);
        }

        ConfigFrais.setListDepenses(getActivity(), updateEtatElementList(list, etatDepense));
        managerDepense.actualiseListDepense();
    }

    /**
     * Does nothing when no expenses are shown. Otherwise every stored expense whose creation date
     * matches a shown one is removed, the rest is saved, and the adapter and the displayed totals
     * are reset to zero before the manager is reloaded.
     */
    protected void deleteListDepenses() {
        if (adapter.getCount() == 0) {
            return;
        }

        List<Depense> listDepense = managerDepense.getListDepense();
        List<Depense> listDelete = new ArrayList<>();
        List<Depense> newList = new ArrayList<>();
        newList.addAll(listDepense);

        for (int i = 0; i < adapter.getCount(); i++) {
            listDelete.add(adapter.getItem(i));
        }

        for (Iterator<Depense> itList = listDepense.iterator(); itList.hasNext();) {
            Depense depenseTmp = itList.next();
            for (Iterator<Depense> itOld = listDelete.iterator(); itOld.hasNext();) {
                Depense depenseOldTmp = itOld.next();
                if (depenseTmp.getDateCreation().compareTo(depenseOldTmp.getDateCreation()) == 0 && newList.indexOf(depenseTmp) != -1) {
                    newList.remove(depenseTmp);
                }
            }
        }

        ConfigFrais.setListDepenses(getActivity(), newList);
        adapter.clear();
        listNotes.invalidateViews();
        txtRembourser.setText(FonctionsNote.getAfficheDevise(0.0));
        layoutMaCharge.setVisibility(View.GONE);
        txtCharge.setText(FonctionsNote.getAfficheDevise(0.0));
        txtNbrDepenses.setText("0 dépense(s)");
        managerDepense.actualiseListDepense();
    }

    /**
     * Dispatches on view identity. btnModifier and btnEnvoyer each toggle their own panel and hide
     * the other's, so at most one of the status and send panels is visible.
     */
    @Override
    public void onClick(View view) {
        if (view == btnModifier) {
            layoutEnvoyer.setVisibility(View.GONE);
            if (layoutModifierStatut.getVisibility() == View.VISIBLE) {
                layoutModifierStatut.setVisibility(View.GONE);
            }
            else {
                layoutModifierStatut.setVisibility(View.VISIBLE);
            }
        } else if(view == btnRetour) {
            closeContent();
        } else  if (view == layoutEnCours) {
            // Each status choice writes the new state, drops one history entry, then closes, so
            // going back does not return to a screen listing the old state.
            updateListDepenses(Depense.ETAT_DEPENSE.EN_COURS);

            MainActivity.currentContext.removeFromHistory(1);
            closeContent();
        } else if (view == layoutEnvoyee) {
            // Moving from EN_COURS to ENVOYEE shows a notice that nothing is sent; the state
            // changes only through its OK button, which is the dialog's only button.
            if (typeDepenseCurrent == Depense.ETAT_DEPENSE.EN_COURS) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage("La modification du statut de\n« En cours de saisie »\nà « Envoyée » n'entraîne pas un envoi automatique de la note.");

                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        updateListDepenses(Depense.ETAT_DEPENSE.ENVOYEE);

                        MainActivity.currentContext.removeFromHistory(1);
                        closeContent();
                    }
                });
                alert.show();
            } else {
                updateListDepenses(Depense.ETAT_DEPENSE.ENVOYEE);

                MainActivity.currentContext.removeFromHistory(1);
                closeContent();
            }
        }  else if (view == layoutRefusee) {
            updateListDepenses(Depense.ETAT_DEPENSE.REFUSEE);

            MainActivity.currentContext.removeFromHistory(1);
            closeContent();
        }  else if (view == layoutRemboursee) {
            // Needs confirmation because REMBOURSEE deletes the receipt images in
            // updateListDepenses.
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setMessage("A la sélection du statut\n« Remboursée », les justificatifs de la note sont automatiquement supprimés.");

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    updateListDepenses(Depense.ETAT_DEPENSE.REMBOURSEE);

                    MainActivity.currentContext.removeFromHistory(1);
                    closeContent();
                }
            });

            alert.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            alert.show();
        } else if (view == btnAjouter) {
            // The new expense inherits the current title and state, so after saving it appears in
            // this note's list.
            Depense depense = new Depense();
            depense.setTitre(titreDepenseCurrent);
            depense.setEtat(typeDepenseCurrent);

            Bundle bundle = new Bundle();
            bundle.putSerializable("depense", depense);
            bundle.putSerializable("beforDepense", null);
            goToPage(300, bundle);
        } else if(view == btnSupprimer) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setMessage("Vous êtes sur le point de supprimer cette note de frais. Cela entraînera la suppression des dépenses qui y sont rattachées.");

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                // Deletes the shown expenses, then the title through the same ManagerDepense
                // singleton, then clears history back to home before opening page 6.
                public void onClick(DialogInterface dialog, int whichButton) {
                    deleteListDepenses();
                    ManagerDepense.getInstance().getListTitresDeleteByTitre(titreDepenseCurrent);
                    MainActivity.currentContext.removeHistoryToHome();
                    goToPage(6);
                }
            });

            alert.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            alert.show();
        } else if (view == btnEnvoyer) {
            if (layoutEnvoyer.getVisibility() == View.GONE) {
                layoutEnvoyer.setVisibility(View.VISIBLE);
                layoutModifierStatut.setVisibility(View.GONE);
            } else {
                layoutEnvoyer.setVisibility(View.GONE);
            }
        } else if(view == btnEnvoiCSV) {
            shareNote("csv");
        }else if(view == btnEnvoiPDF) {
            shareNote("pdf");
        }
    }

    /**
     * The adapter's own object is flagged as an update, not a copy, and is passed to page 300 with
     * a null beforDepense, as in btnAjouter. A null expense is ignored.
     */
    @Override
    public void onClickDepense(Depense depense) {
        if (depense == null) {
            return;
        }
        Depense depenseSend = depense;
        depenseSend.setIsdepenseUpdate(true);

        Bundle bundle = new Bundle();
        bundle.putSerializable("depense", depenseSend);
        bundle.putSerializable("beforDepense", null);
        goToPage(300, bundle);
    }

    /**
     * Arguments are applied before the saved state, so after recreation the saved values win.
     * Views must be bound before setExtra and initContent run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstState) {
        mOriginalContentView = inflate(inflater, parent, R.layout.content_frais_detail_list_notes_de_frais);
        setupContent();

        setExtra(getArguments());
        setExtra(savedInstState);

        initContent();

        FontUtils.applyCustomFont(mOriginalContentView, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
        return mOriginalContentView;
    }

    /**
     * Swaps the label for the edit field filled with the current title and forces the soft
     * keyboard open. Returning false reports the long click as not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v == txtTitre) {
            editTxtTitre.setVisibility(View.VISIBLE);
            txtTitre.setVisibility(View.GONE);
            editTxtTitre.setText(titreDepenseCurrent);

            editTxtTitre.requestFocus();

            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editTxtTitre, InputMethodManager.SHOW_FORCED);

        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the static title and state into outState before the superclass saves its own
        // data.
        getExtra(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * A bundle missing either key leaves the static fields as they are. The int is mapped back to
     * the enum by ordinal, the reverse of getExtra.
     */
    public void setExtra(Bundle bundle){
        if(bundle == null || bundle.get("titreDepenseCurrent") == null || bundle.get("typeDepenseCurrent") == null)
            return;

        titreDepenseCurrent = bundle.getString("titreDepenseCurrent");

        typeDepenseCurrent = Depense.ETAT_DEPENSE.values()[bundle.getInt("typeDepenseCurrent")];
    }

    /**
     * write the given depenses to a new file and send it by email,
     * if the permission is granted.
     *
     * @param listDepenseSend the depenses to send
     */
    public void shareNote(String extension, List<Depense> listDepenseSend){

        // Builds a WRITE_EXTERNAL_STORAGE permission request carrying three callables. Only the
        // first one does any work: it sorts the given list in place, then mails it as CSV for
        // exactly "csv" and as PDF for any other extension. The other two only return SUCCEED.
        String extType=extension;
        PermissionsUtil.handlePermissionsWithObservable(
                new PermissionInfo<>(permission.WRITE_EXTERNAL_STORAGE,
                        Observable.fromCallable(new Callable<ActionResult>() {
                            @Override
                            public ActionResult call() throws Exception {

                                Collections.sort(listDepenseSend);
                                if ("csv".equals(extType))

                                    FonctionsNote.sendMailWithCSV(listDepenseSend, BasePlugin.getPluginContext().getApplication());
                                else FonctionsNote.sendMailPdf(listDepenseSend, BasePlugin.getPluginContext().getApplication());
                                return new ActionResult(ActionResult.ActionResultState.SUCCEED);
                            }
                        }),
                        Observable.fromCallable(new Callable<ActionResult>() {
                            @Override
                            public ActionResult call() throws Exception {
                                return new ActionResult(ActionResult.ActionResultState.SUCCEED);
                            }
                        }),
                        Observable.fromCallable(new Callable<ActionResult>() {
                            @Override
                            public ActionResult call() throws Exception {
                                return new ActionResult(ActionResult.ActionResultState.SUCCEED);
                            }
                        })));



    }
}
