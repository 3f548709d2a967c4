/*
 * Settings screen for the user's expense-report profile. onCreateView inflates the layout, and
 * setupContent looks up the menu, the eight setting zones, the save button and the root layout.
 * Each onResume reruns initContent, which refills every zone from the InfoUserSingleton profile
 * and rebuilds the confirmation dialog, so the zones show the singleton's values again on every
 * return. Pressing save copies the zone values into a fresh InfoUser and writes it to
 * "FILE_INFOS_USER". The root layout reports keyboard show and hide so the save bar can be hidden,
 * and the window's soft-input mode switches between resize and pan around resume and pause.
 */
package com.teldatec.cdn.activity.frais.content;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.adapter.JustificatifsATraiterAdapter;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.etranger.listener.MyRelativeLayoutListener;
import com.teldatec.cdn.activity.etranger.widget.MyRelativeLayout;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.frais.bean.InfoUser;
import com.teldatec.cdn.activity.frais.views.FraisHomeMenuView;
import com.teldatec.cdn.activity.frais.views.FraisReglageZoneView;
import com.teldatec.cdn.activity.singleton.InfoUserSingleton;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

public class FraisHomeReglagesContent extends AContent implements View.OnClickListener, MyRelativeLayoutListener {

	/**
	 * Root of the inflated layout; setupContent resolves every child view through it, so it must
	 * be set before that call.
	 */
	View mOriginalContentView;

	FraisHomeMenuView layoutMenu;

	FraisReglageZoneView layoutRegNom;
	FraisReglageZoneView layoutRegPrenom;
	FraisReglageZoneView layoutRegMatricule;
	FraisReglageZoneView layoutRegFonction;
	FraisReglageZoneView layoutRegValideur;
	FraisReglageZoneView layoutRegEmailDest;
	FraisReglageZoneView layoutRegVehicule;
	FraisReglageZoneView layoutRegKilometrique;

	Button						btnSaveDepense;
	JustificatifsATraiterAdapter	adapter;
	/**
	 * Confirmation dialog builder, rebuilt on each resume and shown after each save.
	 */
	AlertDialog.Builder			alert;

	FraisHomeMenuView.Listener	listener;

	/**
	 * Created in initContent, so onClick depends on the screen having resumed before a save.
	 */
	ImportExportData			importExportData;

	private MyRelativeLayout	globalLayout;

	/**
	 * Bar holding the save button; hidden while the soft keyboard is up.
	 */
	LinearLayout				layoutBarSave;

	/**
	 * Needs setupContent to have run, because it writes into the zone views found there. The texts
	 * come from the in-memory profile, not from the file that onClick writes.
	 */
	private void initContent() {

		importExportData = new ImportExportData(getActivity());

		layoutMenu.initView(FraisHomeMenuView.currentContent.REGLAGES);

		InfoUser infoUser = InfoUserSingleton.getInstance().getInfoUser();

		layoutRegNom.initView("Nom", infoUser.getNom(), false);
		layoutRegPrenom.initView("Pr\u00e9nom", infoUser.getPrenom(), false);
		layoutRegMatricule.initView("Matricule", infoUser.getMatricule(), false);
		layoutRegFonction.initView("Fonction", infoUser.getFonction(), false);
		layoutRegValideur.initView("Valideur", infoUser.getValideur(), false);
		layoutRegEmailDest.initView("Email destinataire", infoUser.getEmailDestinataire(), false);
		layoutRegVehicule.initView("V\u00e9hicule", infoUser.getVehicule(), false);
		// The kilometric-rate zone is the only one initialised with true as the last argument.
		layoutRegKilometrique.initView("Indemnit\u00e9s kilom\u00e9triques", infoUser.getIndemnitesKilometrique(), true);

		// Every save until the next resume reuses this builder; the empty Ok handler keeps the
		// default behaviour, where pressing the button dismisses the dialog.
		alert = new AlertDialog.Builder(getActivity());
		alert.setMessage("Vos donn\u00e9es ont bien \u00e9t\u00e9 enregistr\u00e9es");
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});

	}

	/**
	 * Resolves views by id from mOriginalContentView and registers this object as click listener
	 * on the save button and as keyboard listener on the root layout. Each cast throws
	 * ClassCastException if the id refers to another view type.
	 */
	private void setupContent() {

		layoutMenu = (FraisHomeMenuView) mOriginalContentView.findViewById(R.id.layoutMenu);

		layoutRegNom = (FraisReglageZoneView) mOriginalContentView.findViewById(R.id.layoutRegNom);
		layoutRegPrenom = (FraisReglageZoneView) mOriginalContentView.findViewById(R.id.layoutRegPrenom);
		layoutRegMatricule = (FraisReglageZoneView) mOriginalContentView.findViewById(R.id.layoutRegMatricule);
		layoutRegFonction = (FraisReglageZoneView) mOriginalContentView.findViewById(R.id.layoutRegFonction);
		layoutRegValideur = (FraisReglageZoneView) mOriginalContentView.findViewById(R.id.layoutRegValideur);
		layoutRegEmailDest = (FraisReglageZoneView) mOriginalContentView.findViewById(R.id.layoutRegEmailDest);
		layoutRegVehicule = (FraisReglageZoneView) mOriginalContentView.findViewById(R.id.layoutRegVehicule);
		layoutRegKilometrique = (FraisReglageZoneView) mOriginalContentView.findViewById(R.id.layoutRegKilometrique);

		btnSaveDepense = (Button) mOriginalContentView.findViewById(R.id.btnSaveDepense);
		btnSaveDepense.setOnClickListener(this);
		layoutBarSave = (LinearLayout) mOriginalContentView.findViewById(R.id.layoutBarSave);

		globalLayout = (MyRelativeLayout) mOriginalContentView.findViewById(R.id.mainLayout);
		globalLayout.setListener(this);

	}

	@Override
	public void onClick(View v) {

		InfoUser item = null;

		if (v == btnSaveDepense) {

			// The new object carries only the eight zone values; it is serialised under
			// "FILE_INFOS_USER", the key FraisKilometrageContent imports its profile from.
			item = new InfoUser();
			item.setNom(layoutRegNom.getValue());
			item.setPrenom(layoutRegPrenom.getValue());
			item.setMatricule(layoutRegMatricule.getValue());
			item.setFonction(layoutRegFonction.getValue());
			item.setValideur(layoutRegValideur.getValue());
			item.setEmailDestinataire(layoutRegEmailDest.getValue());
			item.setVehicule(layoutRegVehicule.getValue());
			item.setIndemnitesKilometrique(layoutRegKilometrique.getValue());
			importExportData.exportDataSerialisable(item, "FILE_INFOS_USER");

			alert.show();

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root goes into both the inherited view field and mOriginalContentView;
		// setupContent reads the latter, so this assignment has to come first.
		mOriginalContentView = view = inflate(inflater, container, R.layout.content_frais_home_reglages);
		hideBackground();
		hideSeparator();

		setupContent();

		FontUtils.applyCustomFont(mOriginalContentView,
				FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));

		return view;
	}

	@Override
	public void onKeyboardAppear(MyRelativeLayout mRelativeLayout) {
		// Called by MyRelativeLayout when the keyboard shows; onKeyboardDisappear restores the
		// bar.
		layoutBarSave.setVisibility(View.GONE);
	}

	@Override
	public void onKeyboardDisappear(MyRelativeLayout mRelativeLayout) {
		layoutBarSave.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {

		// Puts the activity window back to pan mode on leaving, since that window setting is
		// shared with whatever content is shown next.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		super.onPause();
	}

	@Override
	public void onResume() {
		// Runs before super on every resume, refreshing the zones and recreating importExportData
		// and the dialog; ADJUST_RESIZE then makes the window resize rather than pan when the
		// keyboard opens.
		initContent();

		getActivity().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onResume();
	}

}
