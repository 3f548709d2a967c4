/*
 * Mileage entry screen for one expense. The user types a distance and a per-kilometre rate;
 * validating stores both texts on the expense's category, sets its amounts to their product and
 * hands the expense back through the bundle of history element 1 before closing. The Depense
 * arrives in the "depense" entry of the arguments or saved state, and onSaveInstanceState writes
 * it back so a recreated screen keeps it. initContent prefills the rate from the profile stored in
 * "FILE_INFOS_USER", then lets the expense's own values override both fields. A focus listener
 * switches each field between a raw number while editing and the getDecimalToString form
 * otherwise.
 */
package com.teldatec.cdn.activity.frais.content;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.content.core.HistoryElement;
import com.teldatec.cdn.activity.frais.FonctionsNote;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.bean.InfoUser;
import com.teldatec.cdn.activity.singleton.InfoUserSingleton;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import java.text.DecimalFormat;

public class FraisKilometrageContent extends AContent implements View.OnClickListener, View.OnFocusChangeListener {

	View							mOriginalContentView;

	Button							btnValider;
	ImageButton						btnRetour;

	EditText						editZoneKilometrage;
	EditText						editZoneKilometrageIndemnites;

	ImportExportData				importExportData;
	InfoUser						infoUser;
	DecimalFormat					formatter;

	/**
	 * Default empty expense, replaced by setExtra when a bundle carries one; its category supplies
	 * and receives the two values.
	 */
	Depense							depense					= new Depense();

	/**
	 * Writes the expense and both field texts into the bundle, creating one when given null;
	 * setExtra reads back only the expense.
	 */
	private Bundle getExtra(Bundle bundle) {
		if (bundle == null) { bundle = new Bundle(); }

		bundle.putSerializable("depense", this.depense);

		bundle.putString("editZoneKilometrage", editZoneKilometrage.getText().toString());
		bundle.putString("editZoneKilometrageIndemnites", editZoneKilometrageIndemnites.getText().toString());

		return bundle;
	}

	/**
	 * Needs setupContent first, since it fills the edit fields. The rate has up to three sources,
	 * each overriding the last: empty, the stored profile's rate with commas turned into dots,
	 * then the expense's saved rate.
	 */
	private void initContent() {

		// Starts from the singleton and is replaced when the file holds a profile; onClick later
		// tests this object's hint flag.
		infoUser = InfoUserSingleton.getInstance().getInfoUser();

		importExportData = new ImportExportData(getActivity());
		Object obj = importExportData.importDataSerialisable("FILE_INFOS_USER");
		if (obj != null) {
			infoUser = (InfoUser) obj;
			if (infoUser.getIndemnitesKilometrique() != null && infoUser.getIndemnitesKilometrique().length() != 0) {
				editZoneKilometrageIndemnites.setText(infoUser.getIndemnitesKilometrique().replaceAll(",", "."));
			}
		}

		formatter = new DecimalFormat("#0.00");

		if (depense.getCategorie().getKilometrage() != null) {
			editZoneKilometrage.setText(FonctionsNote.getDecimalToString(depense.getCategorie().getKilometrage()));
		}
		// The length filters cap each field at seven characters, e.g. "1234.56".
		editZoneKilometrage.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });

		if (depense.getCategorie().getKilometrageIndemnites() != null) {
			editZoneKilometrageIndemnites.setText(FonctionsNote.getDecimalToString(depense.getCategorie()
					.getKilometrageIndemnites()));
		}
		editZoneKilometrageIndemnites.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });

		editZoneKilometrage.setOnFocusChangeListener(this);
		editZoneKilometrageIndemnites.setOnFocusChangeListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The cast parameter shadows the field of the same name, so the handler acts on whichever
		// of the two fields changed focus.
		EditText editZoneKilometrage = (EditText) v;

		if (hasFocus) {
			// On focus gain a non-zero parsed value is shown as Java's plain double text, e.g.
			// 12.5 becomes "12.5"; when getDoubleValue returns 0 the text is left as it is.
			double value = FonctionsNote.getDoubleValue(editZoneKilometrage.getText().toString());
			if (value != 0) editZoneKilometrage.setText(value + "");
		} else {
			// On focus loss the text is rewritten through getDecimalToString.
			editZoneKilometrage.setText(FonctionsNote.getDecimalToString(editZoneKilometrage.getText().toString()));
		}
	}

	private void setupContent() {

		editZoneKilometrage = (EditText) mOriginalContentView.findViewById(R.id.editZoneKilometrage);
		editZoneKilometrageIndemnites = (EditText) mOriginalContentView
				.findViewById(R.id.editZoneKilometrageIndemnites);

		btnValider = (Button) mOriginalContentView.findViewById(R.id.btnValider);
		btnValider.setOnClickListener(this);
		btnRetour = (ImageButton) mOriginalContentView.findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v == btnValider) {

			// One-time hint: shown only when a profile is loaded, a rate is entered and the
			// profile's flag is still set. Clearing the flag and exporting the profile to
			// "FILE_INFOS_USER", the file initContent reads, keeps it from returning on later
			// opens.
			if (infoUser != null && editZoneKilometrageIndemnites.getText().toString().length() != 0
					&& infoUser.isAffIndemniteKilometrique()) {

				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setMessage("Vous pouvez param\u00e9trer vos indemnit\u00e9s kilom\u00e9triques dans la rubrique \u00ab R\u00e9glages \u00bb.\nCes derni\u00e8res seront ainsi renseign\u00e9es par d\u00e9faut.");
				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				alert.show();

				infoUser.setAffIndemniteKilometrique(false);
				importExportData.exportDataSerialisable(infoUser, "FILE_INFOS_USER");
			}

			// The raw texts are stored even when empty or not numeric, so the input survives a
			// failed calculation.
			depense.getCategorie().setKilometrage(editZoneKilometrage.getText().toString());
			depense.getCategorie().setKilometrageIndemnites(editZoneKilometrageIndemnites.getText().toString());

			// The amount is computed only when both fields have text; commas become dots so "0,5"
			// parses. For "120" and "0,5" the sum is 120 × 0.5 = 60.0, set as the first two
			// amounts with 0.0 as the third.
			if (editZoneKilometrage.getText().toString().length() != 0
					&& editZoneKilometrageIndemnites.getText().toString().length() != 0) {
				try {
					double sum = Double.valueOf(editZoneKilometrage.getText().toString().replaceAll(",", ".")) * Double
							.valueOf(editZoneKilometrageIndemnites.getText().toString().replaceAll(",", "."));
					depense.setMontants(sum, sum, 0.0);
				} catch (Exception e) {
					TeldatecLog.w(e);
					TeldatecLog.e("CDN",
							"Erreur somme kilometrage : " + editZoneKilometrage.getText().toString() + "*"
									+ editZoneKilometrageIndemnites.getText().toString());
				}
			}

			// Puts the expense under "depense" in the bundle of history element 1; when there is
			// no such element the update is not passed on.
			HistoryElement historyElement = MainActivity.currentContext.getHistoryByOrder(1);
			if (historyElement != null) {
				historyElement.getBundle().putSerializable("depense", depense);
			}

			closeContent();

		} else if (v == btnRetour) {
			// Back closes without touching the history bundle, so edits are not handed back.
			closeContent();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mOriginalContentView = inflate(inflater, container, R.layout.content_frais_kilometrage);
		setupContent();
		// Arguments are applied before saved state, so on recreation the saved expense wins; both
		// run before initContent, which reads the expense.
		setExtra(getArguments());

		setExtra(savedInstanceState);
		initContent();

		// Pan mode shifts the window instead of resizing it when the keyboard opens.
		getActivity().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		FontUtils.applyCustomFont(mOriginalContentView,
				FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));

		return mOriginalContentView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		getExtra(outState);
		super.onSaveInstanceState(outState);
	}

	public void setExtra(Bundle bundle) {

		if (bundle != null && bundle.get("depense") != null) {
			this.depense = (Depense) bundle.getSerializable("depense");
		}

	}
}
