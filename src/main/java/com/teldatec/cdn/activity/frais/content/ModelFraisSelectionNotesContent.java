/*
 * Lets the user pick a note name from a list read from a serialized file, or type a new one. The
 * selection goes to the listener together with idLayout and tag. In one-page mode, a typed name
 * instead opens page 300 with a new Depense. Two lists are kept: myListNoteComplete holds
 * everything loaded or added and is used for duplicate checks and saving, while myList is the
 * subset shown by the adapter. onCreateView binds the views and reads the arguments, then every
 * onResume reloads both lists from the file and rebuilds the adapter and the widget states.
 */
package com.teldatec.cdn.activity.frais.content;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.adapter.FraisSelectionListAdapter;
import com.teldatec.cdn.activity.adapter.listener.FraisSelectionListAdapterListener;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.content.listener.ModelFraisSelectionNotesListener;
import com.teldatec.cdn.activity.frais.FonctionsNote;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.frais.ManagerDepense;
import com.teldatec.cdn.activity.frais.bean.Categorie;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.bean.Note;
import com.teldatec.cdn.activity.frais.views.FraisDescZoneView;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the adapter's callback for tapping and deleting a note, and as the click handler for
 * the validate, trash, clear and back buttons.
 */
public class ModelFraisSelectionNotesContent extends AContent implements
		FraisSelectionListAdapterListener, View.OnClickListener {

	public static enum myLayoutCurrent {
		LAYOUT_TITRE, LAYOUT_CATEGORIE_DEP, LAYOUT_TRANSPORT_DEPART, LAYOUT_TRANSPORT_ARRIVE, LAYOUT_CLIENT, LAYOUT_PROJET, NULL
	}

	/**
	 * setExtra overwrites this with getBoolean, so a bundle that has a fileName but no
	 * "isAfficheCorbeil" key turns the trash button off.
	 */
	boolean isAfficheBtnCorbeilList = true;

	ModelFraisSelectionNotesListener listener;

	View mOriginalContentView;

	TextView txtDescAjtSelection;
	TextView txtDescListSelection;
	ListView listNotes;
	EditText editZoneTxt;
	Button btnValider;
	ImageButton btnCorbeilList;
	Button btnViderZoneTxt;
	ImageButton btnRetour;
	FraisSelectionListAdapter adapter;
	AlertDialog.Builder alert;
	TextView txtTitre;
	TextView textBtnDeleteMemoMode;
	FraisDescZoneView zoneView;
	int idLayout;
	List<Note> myList;
	List<Note> myListNoteComplete;
	/**
	 * Returned to the listener unchanged; in one-page mode its string form becomes the new
	 * Depense's image link.
	 */
	Object tag;
	ImportExportData importExportData;
	String titre, descList, descAjt, fileName, titreActive;
	boolean isOnePageDepense = false;

	/**
	 * Must run after initListByTitre, because the adapter wraps whatever myList holds at that
	 * moment. The trash button starts hidden and is shown only when it is enabled and at least one
	 * note is marked deletable.
	 */
	private void initContent() {
		adapter = new FraisSelectionListAdapter(getActivity(), this, myList);

		if (!isAfficheBtnCorbeilList) {
			btnCorbeilList.setVisibility(View.INVISIBLE);
		} else {
			btnCorbeilList.setVisibility(View.INVISIBLE);
			if (myList != null) {
				for (Note note : myList) {
					if (note.isDelete()) {
						btnCorbeilList.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		txtTitre.setText((titre).toUpperCase());
		if (descList != null && descList.length() != 0) {
			txtDescListSelection.setVisibility(View.VISIBLE);
			txtDescListSelection.setText(descList);
		} else {
			txtDescListSelection.setVisibility(View.GONE);
		}

		txtDescAjtSelection.setText(descAjt);

		// An empty list overrides the earlier choices and hides the list, its description and the
		// trash button.
		if (myList == null || myList.size() == 0) {
			btnCorbeilList.setVisibility(View.INVISIBLE);
			txtDescListSelection.setVisibility(View.GONE);
			listNotes.setVisibility(View.GONE);
		} else {
			listNotes.setVisibility(View.VISIBLE);
		}

		// Typed names are limited to 25 characters for the title file and 40 for any other file.
		if (fileName.equalsIgnoreCase("FILE_TITRE")) {
			editZoneTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					25) });
		} else {
			editZoneTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					40) });
		}

		listNotes.setAdapter(adapter);
		afficheBtnValider();
	}

	@SuppressWarnings("unchecked")
	private void initListByTitre() {
		importExportData = new ImportExportData(getActivity());
		managerDepense = ManagerDepense.getInstance();
		myList = new ArrayList<Note>();
		myListNoteComplete = new ArrayList<Note>();

		Object value = importExportData.importDataSerialisable(fileName);
		if (value != null) {
			myListNoteComplete.addAll((List<Note>) value);
			myList.addAll((List<Note>) value);
		}

		if (fileName.equalsIgnoreCase("FILE_TITRE")) {
			List<Note> myListTmp = new ArrayList<Note>();
			if (myList != null && myList.size() > 0) {
				for (Note note : myList) {
					if (note != null
							&& (note.getTypeDepense() == Depense.ETAT_DEPENSE.EN_COURS || note
									.getTypeDepense() == Depense.ETAT_DEPENSE.NULL)) {
						myListTmp.add(note);
					}
				}
			}
			if (!FonctionsNote.isTitreExisteByList(myListNoteComplete,
					titreActive)) {
				if (titreActive != null) {
					Note note = new Note();
					note.setTypeDepense(Depense.ETAT_DEPENSE.EN_COURS);
					note.setTitre(titreActive);
					myListNoteComplete.add(note);
					myListTmp.add(note);
				}
			}
			myList.clear();
			myList.addAll(myListTmp);
		}

		// recherche note par titre selectionne
		if (myList != null && myList.size() > 0) {
			// A null active title becomes an empty string so equalsIgnoreCase can be called. Each
			// shown note whose title matches ignoring case is marked SELECTIONNER and every other
			// one EN_COURS, so "paris" selects "Paris".
			if (titreActive == null) {
				titreActive = "";
			}
			for (Note note : myList) {
				if (note != null
						&& titreActive.equalsIgnoreCase(note.getTitre())) {
					note.setEtat(Note.ETAT.SELECTIONNER);
				} else {
					note.setEtat(Note.ETAT.EN_COURS);
				}
			}
		}
	}

	/**
	 * When the "onDeleteContent" flag written by onSaveInstanceState is present, the content
	 * closes itself instead of rebuilding. A bundle without fileName is ignored, so values read
	 * earlier from the arguments remain.
	 */
	private void setExtra(Bundle bundle) {
		if (bundle == null) {
			return;
		}

		Object onDeleteContent = bundle.get("onDeleteContent");
		if (onDeleteContent != null) {
			closeContent();
			return;
		}
		Object volFileName = bundle.get("fileName");
		if (volFileName == null) {
			return;
		}

		descAjt = bundle.getString("descAjt");
		descList = bundle.getString("descList");
		titre = bundle.getString("titre");
		fileName = bundle.getString("fileName");
		tag = (Object) bundle.getString("tag");
		titreActive = bundle.getString("titreActive");
		isAfficheBtnCorbeilList = bundle.getBoolean("isAfficheCorbeil");
		isOnePageDepense = bundle.getBoolean("onePageDepense");
		idLayout = bundle.getInt("idLayout");
	}

	/**
	 * Looks up every widget in the inflated layout; this must precede setExtra and initContent,
	 * which read and change these views.
	 */
	private void setupContent() {
		txtTitre = (TextView) mOriginalContentView.findViewById(R.id.txtTitre);
		txtDescListSelection = (TextView) mOriginalContentView
				.findViewById(R.id.txtDescListSelection);
		txtDescAjtSelection = (TextView) mOriginalContentView
				.findViewById(R.id.txtDescAjtSelection);
		listNotes = (ListView) mOriginalContentView
				.findViewById(R.id.listNotes);
		editZoneTxt = (EditText) mOriginalContentView
				.findViewById(R.id.editZoneTxt);
		btnValider = (Button) mOriginalContentView
				.findViewById(R.id.btnValider);
		btnValider.setOnClickListener(this);
		btnCorbeilList = (ImageButton) mOriginalContentView
				.findViewById(R.id.btnCorbeilList);
		btnCorbeilList.setOnClickListener(this);
		btnViderZoneTxt = (Button) mOriginalContentView
				.findViewById(R.id.btnViderZoneTxt);
		btnViderZoneTxt.setOnClickListener(this);
		btnRetour = (ImageButton) mOriginalContentView
				.findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(this);
		textBtnDeleteMemoMode = (TextView) mOriginalContentView
				.findViewById(R.id.textBtnDeleteMemoMode);

		// Each of the three callbacks refreshes the validate button, so its visibility follows the
		// text after every edit.
		editZoneTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				afficheBtnValider();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				afficheBtnValider();
			}

			@Override
			public void afterTextChanged(Editable s) {
				afficheBtnValider();

			}
		});

		editZoneTxt
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The Done action hides the keyboard and consumes the event; any other
						// action returns false and keeps its default handling.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							hideKeyBoard();
							return true;
						}
						return false;
					}
				});
	}

	/**
	 * Only an empty field hides the button; text made only of spaces still counts as content.
	 */
	public void afficheBtnValider() {
		if (editZoneTxt.getText().toString().length() == 0) {
			btnValider.setVisibility(View.INVISIBLE);
		} else {
			btnValider.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The duplicate check uses the trimmed text, but the new note keeps the text as typed and
		// is marked deletable. A duplicate only shows an alert whose message depends on the file,
		// and nothing is added. Otherwise the note is appended to the complete list, which is
		// saved to the file unless the file is FILE_TITRE.
		if (v == btnValider) {
			if (myListNoteComplete == null) {
				myListNoteComplete = new ArrayList<Note>();
			}
			String addNote = editZoneTxt.getText().toString();
			if (addNote != null && addNote.length() != 0) {
				Note newNote = new Note();
				newNote.setTitre(addNote);
				newNote.setDelete(true);

				if (FonctionsNote.isTitreExisteByList(myListNoteComplete,
						addNote.trim())) {
					alert = new AlertDialog.Builder(getActivity());
					alert.setTitle(txtTitre.getText());
					if (fileName.equalsIgnoreCase("FILE_TITRE")) {
						alert.setMessage("Cet intitulé de note existe déjà et ne peut être réutilisé.");
					} else {
						alert.setMessage("Ce nom est déjà utilisé.");
					}
					alert.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					alert.show();
				} else {
					myListNoteComplete.add(newNote);
					if (fileName == null) {
						closeContent();
					}
					if (!fileName.equalsIgnoreCase("FILE_TITRE")) {
						importExportData.exportDataSerialisable(
								(Serializable) myListNoteComplete, fileName);
					}
					// Outside one-page mode, the new note is reported and the content closes. In
					// one-page mode, this content leaves the stack and page 300 opens with a
					// Depense titled after the note and a null beforDepense.
					if (!isOnePageDepense) {
						listener.onSelectElement(idLayout, newNote, tag);
						closeContent();
					} else {
						removeFromStack();
						Depense beforDepense = null;
						Depense depense = new Depense();
						depense.setTitre(newNote.getTitre());
						if (tag != null) {
							String lienImage = String.valueOf(tag);
							depense.setLienImage(lienImage);
						}
						depense.beforeEtat = Categorie.OPTIONS.NORMAL;
						Bundle bundle = new Bundle();
						bundle.putSerializable("depense",
								depense);
						bundle.putSerializable("beforDepense",
								beforDepense);
						goToPage(300, bundle);
					}
				}
			}
		} else if (v == btnCorbeilList) {
			// The button's own tag holds the delete-mode state: null means off. Turning it on
			// shows the red background and the label and makes the adapter show per-row delete
			// buttons; invalidateViews redraws the rows either way.
			if (btnCorbeilList.getTag() == null) {
				btnCorbeilList
						.setBackgroundResource(R.drawable.selector_circular_red_button);
				textBtnDeleteMemoMode.setVisibility(View.VISIBLE);
				btnCorbeilList.setImageResource(Color.TRANSPARENT);
				adapter.setAffBtnDelete(true);
				btnCorbeilList.setTag("btn_supprimer");
			} else {
				btnCorbeilList.setBackgroundResource(R.drawable.btn_supprimer);
				textBtnDeleteMemoMode.setVisibility(View.GONE);
				adapter.setAffBtnDelete(false);
				btnCorbeilList.setTag(null);
			}
			listNotes.invalidateViews();
		} else if (v == btnViderZoneTxt) {
			editZoneTxt.setText("");
		} else if (v == btnRetour) {
			closeContent();
		}

	}

	@Override
	public void onClickBtNote(Note note) {
		if (!isOnePageDepense) {
			listener.onSelectElement(idLayout, note, tag);
			closeContent();
		} else {
			removeFromStack();
			listener.onSelectElement(idLayout, note, tag);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments are read before the saved state, so after a recreation the saved
		// "onDeleteContent" flag takes effect and closes the content.
		mOriginalContentView = inflate(inflater, container,
				R.layout.content_model_frais_selection_notes);

		// =================== SETUP =========================/
		setupContent();
		// =================== INIT =========================//
		setExtra(this.getArguments());
		setExtra(savedInstanceState);
		FontUtils.applyCustomFont(mOriginalContentView,
				FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()),
				FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
		return mOriginalContentView;
	}

	/**
	 * The deleted title is removed from both the complete list and the shown list, so notes hidden
	 * by the title filter are kept in the saved file.
	 */
	@Override
	public void onDeleteNote(Note newNote) {

		// Titles are compared ignoring case, so every note carrying the deleted title goes, and
		// null entries stay in the complete list. The rewritten complete list is saved for every
		// file, FILE_TITRE included, unlike the validate path.
		List<Note> tmpListComplete = new ArrayList<Note>();
		for (Note note : myListNoteComplete) {
			if (note == null || !newNote.getTitre().equalsIgnoreCase(note.getTitre())) {
				tmpListComplete.add(note);
			}
		}
		List<Note> tmpList = new ArrayList<Note>();
		for (Note note : myList) {
			if (!newNote.getTitre().equalsIgnoreCase(note.getTitre())) {
				tmpList.add(note);
			}
		}

		// The complete list and the shown list are kept as separate lists.
		myListNoteComplete = tmpListComplete;
		myList = tmpList;
		importExportData.exportDataSerialisable(
				(Serializable) tmpListComplete, fileName);

		adapter.setListNotes(myList);
		if (myList != null && myList.size() == 0) {
			btnCorbeilList.setVisibility(View.INVISIBLE);
			adapter.setAffBtnDelete(false);
			txtDescListSelection.setVisibility(View.GONE);
			listNotes.setVisibility(View.GONE);
		}
		// The trash button and delete mode are reset and then switched back on only if some
		// remaining note is deletable, so deleting the last deletable note leaves delete mode.
		btnCorbeilList.setVisibility(View.INVISIBLE);
		if (isAfficheBtnCorbeilList) {
			btnCorbeilList.setVisibility(View.INVISIBLE);
			adapter.setAffBtnDelete(false);
			if (myList != null) {
				for (Note note : myList) {
					if (note.isDelete()) {
						btnCorbeilList.setVisibility(View.VISIBLE);
						adapter.setAffBtnDelete(true);
					}
				}
			}
		}

		listNotes.invalidateViews();
	}

	@Override
	public void onResume() {
		// The lists are reloaded from the file on every resume, so a deletion saved by
		// onDeleteNote is what the next resume shows. With no notes at all, the text field gets
		// focus and the keyboard opens for typing a first name.
		initListByTitre();
		initContent();

		if (adapter == null || adapter.getCount() == 0) {
			editZoneTxt.requestFocus();
			MainActivity.currentContext.showKeyBoard(editZoneTxt);
		}

		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// setExtra reads this flag when the content is recreated and closes it instead of
		// rebuilding it.
		outState.putBoolean("onDeleteContent", true);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Receives each chosen note with idLayout and tag; it has to be set before the user taps a
	 * note or validates a name.
	 */
	public void setListener(ModelFraisSelectionNotesListener listener) {
		this.listener = listener;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

}
