/*
 * Receipt picker for one expense. On each resume it loads the encrypted receipt list from
 * "FILE_JUSTIFICATIFS", filters it against the image links of the expenses held by ManagerDepense,
 * and shows the rest in a grid. Tapping a receipt reaches onClickJustificatif through the adapter
 * listener, which sets the expense's image link, writes the expense into the bundle of history
 * element 1 under "depense" and closes. The expense comes from the arguments or saved state, as in
 * the mileage screen.
 */
package com.teldatec.cdn.activity.frais.content;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.adapter.JustificatifsATraiterAdapter;
import com.teldatec.cdn.activity.adapter.listener.JustificatifsATraiterAdapterListener;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.content.core.HistoryElement;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.frais.ManagerDepense;
import com.teldatec.cdn.activity.frais.bean.Categorie;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.bean.Note;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class FraisListJustificatifsContent extends AContent implements View.OnClickListener, JustificatifsATraiterAdapterListener {

	View						mOriginalContentView;

	ImageButton					btnRetour;
	GridView					listGridViewNotes;
	JustificatifsATraiterAdapter	adapter;
	AlertDialog.Builder			alert;
	TextView					txtNoJustificatif;

	List<Categorie>				myList;

	ImportExportData			importExportData;

	/**
	 * Replaced by setExtra when a bundle carries "depense"; onClickJustificatif stores the picked
	 * image on it.
	 */
	Depense						depense	= new Depense();

	private Bundle getExtra(Bundle bundle) {
		if (bundle == null) { bundle = new Bundle(); }
		bundle.putSerializable("depense", this.depense);
		return bundle;
	}

	/**
	 * A fresh adapter is built each time, so receipts are not duplicated across resumes. If the
	 * file yields nothing the method returns before setAdapter, leaving the previous adapter, or
	 * none on the first resume, in which case the empty view stays shown.
	 */
	private void initContent() {

		adapter = new JustificatifsATraiterAdapter(getActivity(), R.id.listGridViewJustf, this);

		Object obj = new ImportExportData(getActivity()).importEncryptedDataSerialisable("FILE_JUSTIFICATIFS");
		if (obj == null) { return; }

		// Uses managerDepense, set in setupContent, which onCreateView runs before the first
		// onResume.
		List<Depense> listDep = managerDepense.getListDepense();
		List<String> listeTitreDep = new ArrayList<String>();
		for (Depense dep : listDep) {
			listeTitreDep.add(dep.getLienImage());
		}

		Note justif;
		// Unchecked cast: the stored object must be a list of Note, or the loop throws
		// ClassCastException.
		List<Note> listNotes = (List<Note>) obj;

		// only offer receipts that are not already linked to an expense
		for (int i = 0; i < listNotes.size(); i++) {
			justif = listNotes.get(i);
			// indexOf matches with equals; for expenses linked to "a.jpg" and notes titled "a.jpg"
			// and "b.jpg", only "b.jpg" reaches the adapter.
			if (listeTitreDep.indexOf(justif.getTitre()) == -1) adapter.add(justif.getTitre());
		}
		listGridViewNotes.setAdapter(adapter);

	}

	private void setupContent() {
		managerDepense = ManagerDepense.getInstance();

		listGridViewNotes = (GridView) mOriginalContentView.findViewById(R.id.listGridViewJustf);

		btnRetour = (ImageButton) mOriginalContentView.findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(this);
		txtNoJustificatif = (TextView) mOriginalContentView.findViewById(R.id.txtNoJustificatif);
		// The text view shows whenever the grid's adapter is null or empty.
		listGridViewNotes.setEmptyView(txtNoJustificatif);

	}

	@Override
	public void onClick(View v) {
		if (v == btnRetour) closeContent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mOriginalContentView = inflate(inflater, container, R.layout.content_frais_list_justificatifs);

		setupContent();
		setExtra(getArguments());
		// Saved state is applied after the arguments, so it wins on recreation.
		setExtra(savedInstanceState);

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

	@Override
	public void onResume() {
		// The list is rebuilt on every resume, so receipts saved while away appear on return.
		initContent();
		super.onResume();
	}

	@Override
	public void onClickJustificatif(String urlImage, String nomJustificatif) {

		// The URL passed by the adapter becomes the expense's link, which initContent's filter
		// later compares receipt titles against.
		depense.setLienImage(urlImage);

		// With no history element at order 1 the choice is not handed back, but the screen still
		// closes.
		HistoryElement historyElement = MainActivity.currentContext.getHistoryByOrder(1);
		if (historyElement != null) {
			historyElement.getBundle().putSerializable("depense", depense);
		}
		closeContent();

	}
}
