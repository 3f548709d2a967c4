/*
 * Lets the user pick an expense category, create a new one, or delete categories marked deletable,
 * using the list saved in FILE_CATEGORIES. On creation, initListCategorie loads the list and marks
 * the entry whose title matches titreActive as selected, and initContent fills the grid adapter.
 * Picking or creating a category stores it in the expense, puts that expense into the bundle of
 * the history entry at order 1, and closes this content, so the previous page receives the choice.
 * Deletions and additions rewrite the whole list to the same file.
 */
package com.teldatec.cdn.activity.frais.content;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.adapter.FraisCategoriesListAdapter;
import com.teldatec.cdn.activity.adapter.listener.FraisCategoriesListAdapterListener;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.content.core.HistoryElement;
import com.teldatec.cdn.activity.frais.FonctionsNote;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.frais.bean.Categorie;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.views.MyGridView;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModelFraisAjtCategoriesContent extends AContent implements FraisCategoriesListAdapterListener, android.view.View.OnClickListener, View.OnTouchListener {

	MyGridView listGridViewNotes;

	FraisCategoriesListAdapter adapter;

	EditText editZoneTxt;
	Button btnValider;
	ImageButton btnCorbeilList;
	TextView txtBtnCorbeilList;
	ImageButton btnRetour; 
	Button btnViderZoneTxt;
	String fileName;
	Depense depense = new Depense();

	View mOriginalContentView;

	String titreActive;

	AlertDialog.Builder alert;

	List<Categorie> myList;
	ImportExportData importExportData;

	/**
	 * When nothing was loaded, the grid stays empty and the buttons keep their layout defaults.
	 */
	private void initContent() {
		if (myList == null) {
			return;
		}

		// The trash button appears only with more than 16 categories: 17 shows it, 16 hides it.
		if (myList.size() > 16) {
			btnCorbeilList.setVisibility(View.VISIBLE);
		} else {
			btnCorbeilList.setVisibility(View.INVISIBLE);
		}

		adapter = new FraisCategoriesListAdapter(getActivity(), R.layout.item_categories_notes);

		for (Categorie note : myList) {
			adapter.add(note);
		}

		// New category names are limited to 25 characters.
		editZoneTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25) });

		adapter.setListener(this);
		listGridViewNotes.setAdapter(adapter);

		afficheBtnValider();
	}

	private void initListCategorie() {
		fileName = "FILE_CATEGORIES";
		importExportData = new ImportExportData(getActivity());
		Object mydata = importExportData.importDataSerialisable(fileName);
		if (mydata != null) {
			// Unchecked cast; the file is expected to hold a List of Categorie.
			myList = (List<Categorie>) mydata;
			if (myList != null) {
				if (myList.size() > 0) {

					// A null titreActive becomes "" so equals can be called safely; in that case
					// no entry matches unless a title is empty, and all entries become EN_COURS.
					if (titreActive == null) {
						titreActive = "";
					}

					for (Categorie note : myList) {
						if (note != null && titreActive.equals(note.getTitre())) {
							note.setEtat(Categorie.ETAT.SELECTIONNER);
						} else {
							note.setEtat(Categorie.ETAT.EN_COURS);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns early when there is no "depense", so titreActive is read only from bundles that
	 * carry an expense.
	 */
	private void setExtra(Bundle extra) {
		if (extra == null) {
			return;
		}

		if (extra.get("depense") == null) {
			return;
		}

		depense = (Depense) extra.getSerializable("depense");
		
		titreActive = extra.getString("titreActive");

	}

	private void setupContent() {
		listGridViewNotes = (MyGridView) mOriginalContentView.findViewById(R.id.listGridViewNotes);

		editZoneTxt = (EditText) mOriginalContentView.findViewById(R.id.editZoneTxt);
		editZoneTxt.setOnTouchListener(this);

		btnValider = (Button) mOriginalContentView.findViewById(R.id.btnValider);
		btnValider.setOnClickListener(this);
		
		btnCorbeilList = (ImageButton) mOriginalContentView.findViewById(R.id.btnCorbeilList);
		btnCorbeilList.setOnClickListener(this);
		
		txtBtnCorbeilList = (TextView) mOriginalContentView.findViewById(R.id.textBtnCorbeilList); 

		btnViderZoneTxt = (Button) mOriginalContentView.findViewById(R.id.btnViderZoneTxt);
		btnViderZoneTxt.setOnClickListener(this);

		btnRetour = (ImageButton) mOriginalContentView.findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(this);

		// All three callbacks recheck the validate button so its visibility always follows the
		// current text.
		editZoneTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				afficheBtnValider();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				afficheBtnValider();

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				afficheBtnValider();

			}
		});

		editZoneTxt.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done hides the keyboard and returns true, which consumes the action.
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
					hideKeyBoard();

					return true;
				}
				return false;
			}
		});

	}

	/**
	 * The validate button is visible only while the text field is not empty.
	 */
	public void afficheBtnValider() {
		if (editZoneTxt.getText().toString().length() == 0) {
			btnValider.setVisibility(View.INVISIBLE);
		} else {
			btnValider.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(final View view) {
		// fileName is set in initListCategorie, so clicks are handled only after that has run.
		if (fileName != null) {
			if (view == btnValider) {
				if (myList == null) {
					myList = new ArrayList<Categorie>();
				}

				// Adding is refused once the list already holds 32 or more entries.
				if (myList.size() > 31) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage("Vous ne pouvez pas créer plus de 16 catégories.");
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();

					return;
				}

				String saisie = editZoneTxt.getText().toString();
				if (saisie == null || saisie.length() == 0) {
					return;
				}

				Categorie c = new Categorie();
				c.setTitre(saisie);

				if (saisie.length() > 0) {
					// Every user-created category gets the "divers" image set and is marked
					// deletable, which is what onClickBtDeleteNote checks.
					c.setIdImage("selection_categorie_divers");
					c.setIdImageEtatActive("selection_categorie_divers_down");
					c.setIdImageEtatBleu("picto_divers_bleu");
					c.setIdImageEtatEnCours("picto_divers_en_cours");
					c.setIdImageEtatEnvoyee("picto_divers_envoye");
					c.setIdImageEtatRembourse("picto_divers_rembourse");
					c.setIdImageEtatRefuse("picto_divers_refuse");
					c.setDelete(true);
				}

				// Duplicate names only trigger a warning; the list and the expense stay unchanged.
				if (FonctionsNote.isTitreExisteByListcategorie(myList, saisie)) {

					alert = new AlertDialog.Builder(getActivity());
					alert.setTitle("Catégorie de la dépense");
					alert.setMessage("Ce nom est déjà utilisé.");
					alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int whichButton) {
						}
					});
					alert.show();

				} else {
					// The new category goes just before the current last entry, so that entry
					// stays at the end; for example, in [A, B, Z] the new C becomes [A, B, C, Z].
					myList.add(myList.size() - 1, c);

					importExportData.exportDataSerialisable((Serializable) myList, fileName);
					
					depense.setCategorie(c);
					HistoryElement historyAjt = MainActivity.currentContext.getHistoryByOrder(1);
					if (historyAjt != null) {
						historyAjt.getBundle().putSerializable("depense", depense);
					}
					
					closeContent();
					
				}
			} else {
				
				if (view == btnViderZoneTxt) {
					editZoneTxt.setText("");

				} else if (view == btnCorbeilList ) {
					
					// The button's tag records the mode: null means delete mode is off. The first
					// tap turns the button red, shows its label and the adapter's delete buttons,
					// and sets the tag; the next tap undoes all of that.
					if (btnCorbeilList.getTag()==null) {
						btnCorbeilList.setBackgroundResource(R.drawable.selector_circular_red_button);
						btnCorbeilList.setImageResource(android.R.color.transparent);
						
						txtBtnCorbeilList.setVisibility(View.VISIBLE);
						
						adapter.setAffBtnDelete(true);
						btnCorbeilList.setTag("btn_supprimer");
					} else {
						btnCorbeilList.setImageResource(R.drawable.btn_supprimer);
						btnCorbeilList.setBackgroundResource(R.drawable.selector_circular_blue_button);
						
						txtBtnCorbeilList.setVisibility(View.GONE);
						
						adapter.setAffBtnDelete(false);
						btnCorbeilList.setTag(null);
						
					}
					// Redraws the grid so each cell picks up the adapter's new delete mode.
					listGridViewNotes.invalidateViews();
					
					
				} else if (view == btnRetour) {
					closeContent();
				}
			}

		}

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Kept in a field because setupContent looks up its views through it.
		mOriginalContentView = this.inflate(inflater, container, R.layout.content_model_frais_ajt_categories);

		setExtra(getArguments());

		// Saved state is applied after the arguments, so its values win.
		setExtra(savedInstanceState);

		setupContent();

		initListCategorie();
		initContent();
		FontUtils.applyCustomFont(mOriginalContentView, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));

		return mOriginalContentView;
	}

	@Override
	public void onClickBtDeleteNote(Categorie donotee) {
		// Only deletable categories are removed. Every entry whose title matches ignoring case is
		// dropped, so deleting "Taxi" also removes "taxi".
		if (donotee.isDelete()) {

			ArrayList<Categorie> newlist = new ArrayList<>();

			for (Categorie note : myList) {
				if (note != null && note.getTitre() != null && note.getTitre().equalsIgnoreCase(donotee.getTitre())) {
					// the deleted category is left out of the new list
				} else {
					newlist.add(note);
				}
			}

			// The filtered list is saved first and then replaces the in-memory list and adapter
			// contents, so the file and the screen agree.
			importExportData.exportDataSerialisable(newlist, "FILE_CATEGORIES");

			myList = newlist;
			adapter.remove(donotee);
			listGridViewNotes.invalidateViews();
			
			// Uses the same more-than-16 rule as initContent to decide whether the trash button
			// shows.
			if (myList.size() > 16) {
				btnCorbeilList.setVisibility(View.VISIBLE);
			} else {
				btnCorbeilList.setVisibility(View.INVISIBLE);
			}

		}
	}

	@Override
	public void onClickBtNote(Categorie categorie) {
		
		depense.setCategorie(categorie);
		HistoryElement historyAjt = MainActivity.currentContext.getHistoryByOrder(1);
		if (historyAjt != null) {
			historyAjt.getBundle().putSerializable("depense", depense);
		}
		
		closeContent();
		
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		// Only the expense is saved; the category list is reloaded from file when the view is
		// created again.
		outState.putSerializable("depense", depense);
		
		super.onSaveInstanceState(outState);
	}

}
