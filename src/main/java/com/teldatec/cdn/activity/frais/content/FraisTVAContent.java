/*
 * Lets the user manage a stored list of VAT rates and enter, for one expense (Depense), the VAT
 * amount at each rate. Rates are persisted as Note objects under "FILE_TVA" through
 * ImportExportData. setupContent turns each note into a TVA row, copying any amount the incoming
 * expense already has for the same rate string, and displayTVAList redraws every row from tvaList.
 * Row edits write straight into their TVA object through a TextWatcher; validation keeps only rows
 * with an amount, stores them on the expense, hands the expense to the previous history entry's
 * bundle and closes. The trash button's tag doubles as the delete-mode flag that row drawing
 * reads.
 */
package com.teldatec.cdn.activity.frais.content;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.content.core.HistoryElement;
import com.teldatec.cdn.activity.frais.FonctionsNote;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.bean.Note;
import com.teldatec.cdn.activity.frais.bean.TVA;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FraisTVAContent extends AContent implements OnClickListener, TextWatcher {

    ImportExportData data;
    List<View> tvaViews;
    /**
     * Rows on screen, one per stored rate, each holding the amount typed for this expense; kept in
     * step with noteList by add and delete, and re-sorted on every redraw.
     */
    List<TVA> tvaList;
    /**
     * Persisted rates: each Note's title is a rate string such as "20.00", and its delete flag
     * says whether the user may remove that rate.
     */
    List<Note> noteList;
    LinearLayout tvaListContainer, main_layout;
    EditText editNewTVA;
    Button btnAddTva, btnValider;
    ImageButton btnRetour, btnCorbeilList;
    TextView txtBtnCorbeilList;
    AlertDialog.Builder alert;
    RelativeLayout dummy_layout;
    CheckBox checkbox;
    View mOriginalContentView, layoutSplit;
    /**
     * Formats rates and computed amounts with two decimals and a '.' separator whatever the device
     * locale, so a typed "5.5" is stored as "5.50".
     */
    DecimalFormat formatter;
    DecimalFormatSymbols formatSymbols;
    /**
     * Expense being edited; replaced by setExtra from the arguments or saved state, and returned
     * on validation with its VAT list filled.
     */
    Depense depense = new Depense();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        mOriginalContentView = inflate(inflater, container, R.layout.content_frais_tva);
        data = new ImportExportData(getActivity());
        // Saved state is applied after the arguments so it takes precedence, and both run before
        // setupContent so the expense's existing amounts are there to be copied into the rows.
        setExtra(getArguments());
        setExtra(savedInstanceState);
        setupContent();
        FontUtils.applyCustomFont(mOriginalContentView, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
        return mOriginalContentView;
    }

    @Override
    public void onResume() {
        // Rows are rebuilt on each resume, which relies on setupContent having already found the
        // container views in onCreateView.
        initContent();
        super.onResume();
    }

    private void initContent() {
        displayTVAList();
    }

    @SuppressWarnings("unchecked")
    private void setupContent() {
        // A missing file yields an empty rate list rather than null, which the later loops and
        // size checks depend on.
        Object object = data.importDataSerialisable("FILE_TVA");
        if (object != null) {
            noteList = (List<Note>) object;
        } else {
            noteList = new ArrayList<>();
        }

        formatter = new DecimalFormat("#0.00");
        formatSymbols = new DecimalFormatSymbols();

        formatSymbols.setDecimalSeparator('.');

        formatter.setDecimalFormatSymbols(formatSymbols);
        tvaList = new ArrayList<>();
        tvaViews = new ArrayList<>();
        tvaListContainer = (LinearLayout) mOriginalContentView.findViewById(R.id.tvaListContainer);
        main_layout = (LinearLayout) mOriginalContentView.findViewById(R.id.main_layout);

        // Amounts are matched by exact rate string, so an expense entry "20.00" fills the "20.00"
        // row; if several expense entries share a rate, the last one wins.
        for (Note note : noteList) {
            TVA tvaElement = new TVA();
            tvaElement.taux = note.getTitre();
            tvaElement.isDeleteTva = note.isDelete();
            if (depense.getTvaList() != null) {
                for (TVA element : depense.getTvaList()) {
                    if (element.taux.equals(tvaElement.taux)) {
                        tvaElement.montantTva = element.montantTva;
                    }
                }
            }
            tvaList.add(tvaElement);
        }

        btnCorbeilList = (ImageButton) mOriginalContentView.findViewById(R.id.btnCorbeilList);
        btnCorbeilList.setOnClickListener(this);
        txtBtnCorbeilList = (TextView) mOriginalContentView.findViewById(R.id.textBtnCorbeilList);
        dummy_layout = (RelativeLayout) mOriginalContentView.findViewById(R.id.dummy_layout);

        btnRetour = (ImageButton) mOriginalContentView.findViewById(R.id.btnRetour);
        btnRetour.setOnClickListener(this);

        btnAddTva = (Button) mOriginalContentView.findViewById(R.id.btnAddTva);
        btnAddTva.setOnClickListener(this);
        // Hidden until the rate field has text; afterTextChanged toggles it on every edit.
        btnAddTva.setVisibility(View.INVISIBLE);
        editNewTVA = (EditText) mOriginalContentView.findViewById(R.id.editNewTVA);
        editNewTVA.addTextChangedListener(this);

        btnValider = (Button) mOriginalContentView.findViewById(R.id.btnValider);
        btnValider.setOnClickListener(this);

        editNewTVA.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed, closing the keyboard; any other action falls
                // through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    MainActivity.currentContext.hideKeyBoard();
                    return true;
                }
                return false;
            }
        });
        InputFilter[] FilterArray = new InputFilter[1];
        // Caps the typed rate at 7 characters.
        FilterArray[0] = new InputFilter.LengthFilter(7);
        editNewTVA.setFilters(FilterArray);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        getExtra(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Writes the expense under "depense" into the given bundle, creating a bundle when null, and
     * returns it.
     */
    private Bundle getExtra(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable("depense", depense);
        return bundle;
    }

    @SuppressWarnings("unchecked")
    public void setExtra(Bundle bundle) {
        if (bundle != null) {
            if (bundle.get("depense") != null) {
                depense = (Depense) bundle.getSerializable("depense");
                if ((depense.getTvaList() != null) && (depense.getTvaList().size() != 0)) {
                    tvaList = (List<TVA>) bundle.getSerializable("tvaList");
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editNewTVA.getText().length() > 0) {
            btnAddTva.setVisibility(View.VISIBLE);
        } else {
            btnAddTva.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressWarnings("unchecked")
    public void deleteTVA(TVA tva) {
        Object obj = data.importDataSerialisable("FILE_TVA");
        List<Note> list = obj != null ? (List<Note>) obj : new ArrayList<Note>();

        List<Note> newList = new ArrayList<>();

        for (Note note : list) {
            if (!note.getTitre().equals(tva.taux)) {
                newList.add(note);
            }
        }

        data.exportDataSerialisable((Serializable) newList, "FILE_TVA");
        noteList = newList;
        tvaList.remove(tva);
        displayTVAList();
    }

    public void displayTVAList() {

        // Visibility runs first because it may clear the trash tag, which addTVAView reads to
        // decide whether delete buttons show.
        setCorbeilleVisibility();

        tvaListContainer.removeAllViews();
        // Rows are ordered by the reverse of TVA.comparer.
        Collections.sort(tvaList, Collections.reverseOrder(TVA.comparer));
        for (final TVA tva : tvaList) {
            addTVAView(tva);
        }
    }

    private void addTVAView(final TVA tva) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tva_item, null);
        FontUtils.applyCustomFont(view, FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
        tvaViews.add(view);

        TextView taux = (TextView) view.findViewById(R.id.taux);
        taux.setText(FonctionsNote.getDecimalToString(tva.taux) + "%");

        final EditText editMontant = (EditText) view.findViewById(R.id.editMontant);
        // An amount that getDecimalToString cannot handle is shown as the raw stored text instead.
        try {
            editMontant.setText(FonctionsNote.getDecimalToString(tva.montantTva));
        } catch (Exception e) {
            editMontant.setText(tva.montantTva);
        }

        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(7);
        editMontant.setFilters(FilterArray);
        // Every text change copies the field into the TVA object, including programmatic setText
        // calls, so tvaList always matches what is on screen.
        editMontant.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tva.montantTva = editMontant.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editMontant.setImeOptions(EditorInfo.IME_ACTION_DONE);

        editMontant.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Entering an empty amount field is refused once more than three rows already hold
                // an amount; for example, four filled rows block a fifth.
                if (hasFocus && editMontant.getText().length() == 0) {
                    int cmp = 0;
                    for (TVA element : tvaList) {
                        if (element.montantTva != null && element.montantTva.length() > 0) {
                            cmp++;
                        }
                    }

                    if (cmp > 3) {
                        editMontant.clearFocus();
                        main_layout.requestFocus();
                        hideKeyBoard();
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setMessage(R.string.tva_montant_limit_reached);
                        alert.setPositiveButton("Ok", null);
                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                    }
                }

                EditText montant = (EditText) v;
                // On focus, a non-zero amount is shown as a plain double such as "20.0" for
                // editing; on leaving the field it is reformatted for display.
                if (hasFocus) {
                    double val = FonctionsNote.getDoubleValue(montant.getText().toString());
                    if (val != 0) {
                        montant.setText(val + "");
                    }
                } else {
                    String val = montant.getText().toString();
                    montant.setText(FonctionsNote.getDecimalToString(val));
                }
            }
        });

        ImageButton btnCalculAuto = (ImageButton) view.findViewById(R.id.btnCalculAuto);
        btnCalculAuto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Auto calculation first clears every row's field and stored amount, so only
                    // this row's rate ends up with a value.
                    for (int i = 0; i < tvaListContainer.getChildCount(); i++) {
                        View oldView = tvaListContainer.getChildAt(i);
                        EditText editMontant = (EditText) oldView.findViewById(R.id.editMontant);
                        editMontant.setText("");
                    }

                    for (TVA element : tvaList) {
                        if ((element.montantTva != null) && (element.montantTva.length() > 0)) {
                            element.montantTva = "";
                        }
                    }


                    String tauxTva = tva.taux;
                    double tauxTva2 = Double.parseDouble(tauxTva);

                    double montantNote = 0.0d;
                    // Example: a reimbursed amount of 120 at rate "20.00" gives 120 × 0.20 / 1.20
                    // = 20, stored as "20.00"; a reimbursed amount of zero or less stores "0.00".
                    if (depense.getRembourse() > 0) {
                        montantNote = depense.getRembourse();
                        double tauxTVA = tauxTva2;
                        tauxTVA = tauxTVA / 100.0d;

                        // VAT part contained in a tax-inclusive amount
                        double montantTVA = (montantNote * tauxTVA) / (tauxTVA + 1.0d);
                        tva.montantTva = formatter.format(montantTVA);
                        editMontant.setText(FonctionsNote.getDecimalToString(tva.montantTva));
                    } else {
                        montantNote = 0.0d;
                        tva.montantTva = formatter.format(montantNote);
                        editMontant.setText(FonctionsNote.getDecimalToString(tva.montantTva));
                    }

                } catch (NumberFormatException e) {
                    TeldatecLog.w(e);
                }
            }
        });

        final ImageButton imgBtnTVASuppression = (ImageButton) view.findViewById(R.id.imgBtnTVASuppression);
        imgBtnTVASuppression.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteTVA(tva);
            }
        });

        // A null tag means normal mode, with no delete buttons. In delete mode only deletable
        // rates get a visible button, while the others stay INVISIBLE to keep alignment.
        // dummy_layout is one shared view, so it ends up following the last row drawn.
        if (btnCorbeilList.getTag() == null) {
            imgBtnTVASuppression.setVisibility(View.GONE);
            dummy_layout.setVisibility(View.GONE);
        } else {
            imgBtnTVASuppression.setVisibility(tva.isDeleteTva ? View.VISIBLE : View.INVISIBLE);
            dummy_layout.setVisibility(tva.isDeleteTva ? View.VISIBLE : View.INVISIBLE);
        }
        tvaListContainer.addView(view);
    }

    @SuppressLint("ShowToast")
    @Override
    public void onClick(View view) {
        if (view == btnValider) {
            // Only rows with an amount are kept, each rewritten as the string of its parsed
            // double. The expense is then put into the bundle of the history entry at order 1, so
            // the previous screen receives it.
            ArrayList<TVA> result = new ArrayList<>();
            for (TVA element : tvaList) {
                if ((element.montantTva != null) && (element.montantTva.length() > 0)) {
                    element.montantTva = FonctionsNote.getDoubleValue(element.montantTva) + "";
                    result.add(element);
                }
            }
            depense.setTvaList(result);
            HistoryElement oldHistory = MainActivity.currentContext.getHistoryByOrder(1);
            if (oldHistory != null) {
                oldHistory.getBundle().putSerializable("depense", depense);
            }
            closeContent();
        } else if (view == btnAddTva) {
            // At most ten rates can be stored, so the eleventh add is refused.
            if (noteList.size() > 9) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage(R.string.tva_limit_reached);
                alert.setPositiveButton("Ok", null);
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
                hideKeyBoard();
            } else {
                boolean contain = false;
                if (editNewTVA.getText().length() > 0) {
                    Note note = new Note();
                    // A rate that does not parse as a double is logged and not added.
                    try {
                        // The rate is normalized before the duplicate check, so "5.5" and "5.50"
                        // count as the same rate.
                        note.setTitre(formatter.format(Double.parseDouble(editNewTVA.getText().toString())));
                    } catch (NumberFormatException e) {
                        TeldatecLog.w(e);
                        return;
                    }
                    // Rates added here are always flagged deletable.
                    note.setDelete(true);

                    TVA tva = new TVA();
                    tva.taux = note.getTitre();
                    tva.isDeleteTva = true;

                    for (TVA element : tvaList) {
                        if (element.taux.equals(tva.taux)) {
                            contain = true;
                            alert = new AlertDialog.Builder(getActivity());
                            alert.setMessage("Ce taux est déjà dans la liste.");
                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alert.show();
                            break;
                        }
                    }

                    // The new rate is added and saved to the file only when it is not a duplicate,
                    // after which the field is cleared and the list redrawn.
                    if (!contain) {
                        editNewTVA.setText("");
                        noteList.add(note);
                        tvaList.add(tva);
                        displayTVAList();
                        data.exportDataSerialisable((Serializable) noteList, "FILE_TVA");
                    }
                    hideKeyBoard();
                } else {
                    Toast.makeText(getActivity(),
                            "Vous devez renseigner un taux pour pouvoir l'ajouter",
                            Toast.LENGTH_SHORT);
                }

            }
        } else if (view == btnCorbeilList) {
            // The tag is the delete-mode flag. Setting it to "btn_supprimer" turns the button red
            // and shows its label, while clearing it restores the blue icon; the redraw then shows
            // or hides the row delete buttons.
            if (btnCorbeilList.getTag() == null) {
                btnCorbeilList.setBackgroundResource(R.drawable.selector_circular_red_button);
                btnCorbeilList.setImageResource(android.R.color.transparent);
                txtBtnCorbeilList.setVisibility(View.VISIBLE);
                btnCorbeilList.setTag("btn_supprimer");
            } else {
                btnCorbeilList.setImageResource(R.drawable.btn_supprimer);
                btnCorbeilList.setBackgroundResource(R.drawable.selector_circular_blue_button);
                txtBtnCorbeilList.setVisibility(View.GONE);
                btnCorbeilList.setTag(null);
            }
            displayTVAList();
        } else if (view == btnRetour) {
            closeContent();
        }
    }

    public void setCorbeilleVisibility() {
        // The trash button is shown only when at least one stored rate is deletable; otherwise it
        // is hidden and delete mode is switched off by clearing its tag.
        if (noteList == null || noteList.size() == 0) {
            btnCorbeilList.setImageResource(R.drawable.btn_supprimer);
            btnCorbeilList.setBackgroundResource(R.drawable.selector_circular_blue_button);
            btnCorbeilList.setVisibility(View.GONE);
            txtBtnCorbeilList.setVisibility(View.GONE);
            btnCorbeilList.setTag(null);
        } else {
            boolean delete = true;
            for (Note note : noteList) {
                if (note.isDelete()) {
                    delete = false;
                }
            }

            if (delete) {
                btnCorbeilList.setImageResource(R.drawable.btn_supprimer);
                btnCorbeilList.setBackgroundResource(R.drawable.selector_circular_blue_button);
                btnCorbeilList.setVisibility(View.GONE);
                txtBtnCorbeilList.setVisibility(View.GONE);
                btnCorbeilList.setTag(null);
            } else {
                btnCorbeilList.setVisibility(View.VISIBLE);
            }
        }
    }

}
