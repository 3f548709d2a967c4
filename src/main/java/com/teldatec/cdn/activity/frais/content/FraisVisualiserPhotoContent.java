/*
 * Shows a just-taken expense photo full screen and lets the user either save it or go back. The
 * screen's state (file path, rotation flag, redirect ordinal, image name, expense) comes in
 * through the arguments bundle in setExtra. On save, onClick starts one of two capture tasks,
 * chosen by the redirect value. executeAccueil, executeAjtdepense and executeEtranger then move
 * the app to the next page and trim the shared MainActivity history. When a note is picked,
 * onSelectElement opens the add-expense page with a new expense built from that note.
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

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.content.core.HistoryElement;
import com.teldatec.cdn.activity.content.listener.ModelFraisSelectionNotesListener;
import com.teldatec.cdn.activity.frais.FonctionsNote;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.frais.camera.CameraPreview;
import com.teldatec.cdn.activity.frais.bean.Categorie;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.bean.InfoUser;
import com.teldatec.cdn.activity.frais.bean.Note;
import com.teldatec.cdn.activity.frais.camera.CaptureCameraEtrangerTask;
import com.teldatec.cdn.activity.frais.camera.CaptureCameraFraisTask;
import com.teldatec.cdn.activity.frais.views.TouchImageView;
import com.teldatec.cdn.activity.singleton.InfoUserSingleton;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import java.io.File;

public class FraisVisualiserPhotoContent extends AContent implements android.view.View.OnClickListener, ModelFraisSelectionNotesListener {

	AContent.Listener listener;
	FraisVisualiserPhotoContent me;
	TouchImageView preview;
	CameraPreview previewCamera;
	CaptureCameraFraisTask taskFrais;
	CaptureCameraEtrangerTask taskEtranger;
	String pathFile;
	boolean isRotation;
	/**
	 * Ordinal of FraisCameraContent.REDIRECT, turned back into the enum with values()[redirect]; a
	 * value outside the enum's range throws ArrayIndexOutOfBoundsException.
	 */
	int redirect;
	Button btnRetour;
	Button btnSauvegarder;
	Depense depense = new Depense();

	/**
	 * Static, so one value is shared by every instance of this content; getExtra and setExtra copy
	 * it to and from bundles.
	 */
	static String imageName; 


	/**
	 * Reuses the given bundle, or a new one when it is null, and writes every state field under
	 * the same keys that setExtra reads.
	 */
	private Bundle getExtra(Bundle savedInstanceState) {
		Bundle pb = savedInstanceState;
		if (pb == null) {
			pb = new Bundle();
		}

		pb.putString("imageName", imageName);

		pb.putSerializable("depense", depense);
		pb.putString("pathFile", pathFile);
		pb.putBoolean("isRotation",isRotation);
		pb.putInt("redirect", redirect);
		return pb;
	}
	private void initContent(View rootView) {
		// Without a path there is nothing to show, so the content closes at once.
		if (pathFile==null) {
			closeContent();
			return;
		}
		File photoFile = new File(pathFile);
		// A missing file leaves the preview empty instead of failing.
		if (photoFile.exists()) {	
			String path = photoFile.getAbsolutePath();
			preview.setImageBitmap(FonctionsNote.getBitmap(path, 900000));
		}
		hideLoader();

		importExportData = new ImportExportData(getActivity());

		InfoUser infoUser = InfoUserSingleton.getInstance().getInfoUser();

		if (FraisCameraContent.REDIRECT.values()[redirect] != FraisCameraContent.REDIRECT.ETRANGER) {
			// The dematerialisation help appears only once: the flag is cleared and saved to
			// FILE_INFOS_USER before the dialog opens, and the ETRANGER flow never shows it.
			if (infoUser.isAffDematerialisation()) {
				infoUser.setAffDematerialisation(false);
				importExportData.exportDataSerialisable(infoUser, "FILE_INFOS_USER");

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getResources().getString(R.string.frais_aide_dematerialisation));
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			}
		}
	}

	private void setExtra(Bundle extra) {
		if (extra==null) {
			return;
		}
		// If a read fails, the exception is logged, and the fields assigned before the failure
		// keep their new values while the rest keep their old ones.
		try {
			pathFile = extra.getString("pathFile");
			isRotation = extra.getBoolean("isRotation");
			redirect = extra.getInt("redirect");
			imageName = extra.getString("imageName"); 
			depense  = (Depense)extra.getSerializable("depense");
		} catch (Exception e) {
			TeldatecLog.w(e);
		}
	}

	private void setupContent(View rootView) {
		showLoader();

		btnSauvegarder = (Button)rootView.findViewById(R.id.btnSauvegarder);
		btnSauvegarder.setOnClickListener(this);
		btnRetour = (Button)rootView.findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(this);

		preview = (TouchImageView)rootView.findViewById(R.id.preview);
	}

	AlertDialog.Builder alert;
	ImportExportData importExportData;
	/**
	 * Asks whether to enter the expense now. "Maintenant" opens the note selection page (319) and
	 * registers this content as its listener, so the chosen note comes back through
	 * onSelectElement. "Plus tard" goes to page 6.
	 */
	public void executeAccueil(final String lienImage) {
		alert = new AlertDialog.Builder(getActivity());
		alert.setCancelable(false);
		alert.setMessage("Souhaitez-vous saisir la dépense associée à ce justificatif ?");
		alert.setPositiveButton("Maintenant", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int whichButton) {
				MainActivity.currentContext.removeFromHistory(2);

				Bundle extra = new Bundle();
				extra.putString("fileName", "FILE_TITRE");
				extra.putString("titreActive", null);
				extra.putString("titre", "Note de frais");
				extra.putString("descList", "Sélection d'une note en cours");
				extra.putString("descAjt", "Ajout d'une nouvelle note ");
				extra.putInt("idLayout", 0); 
				// The image link travels as "tag" and comes back to onSelectElement as its
				// fileName argument.
				extra.putString("tag", lienImage); 
				extra.putBoolean("onePageDepense", true);
				extra.putBoolean("isAfficheCorbeil", false);
				ModelFraisSelectionNotesContent notesC = (ModelFraisSelectionNotesContent)goToPage(319, extra);
				notesC. setListener(me);
			}
		});
		alert.setNegativeButton("Plus tard", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int whichButton) {
				MainActivity.currentContext.removeFromHistory(3);
				goToPage(6);
			}
		});
		alert.show();
		hideLoader();
	}

	/**
	 * Attaches the image link to the current expense, creating one if it is null. It writes the
	 * expense into the bundle of the history entry for content 300 so that page reopens with it.
	 */
	public void executeAjtdepense(String lienImage) {
		if (depense==null) {
			depense = new Depense();
		}
		depense.setLienImage(lienImage);
		HistoryElement historyAjtDep = MainActivity.currentContext.getHistoryByIdContent(300);
		if (historyAjtDep!=null) {
			historyAjtDep.getBundle().putSerializable("depense", depense);
		}
		MainActivity.currentContext.removeFromHistory(3);
		// Navigation only happens when the lookup above found the add-expense entry.
		if (historyAjtDep!=null) {
			goToPage(historyAjtDep.getId(),historyAjtDep.getBundle());
		}
		hideLoader();
	}

	/**
	 * Drops back-stack entries and opens page 25.
	 */
	public void executeEtranger() {
		MainActivity.currentContext.removeFromBackStack(4);
		goToPage(25);
		hideLoader();
	}

	@Override
	public void onClick(View v) {
		// Both buttons are disabled and their listeners removed first, so a second tap cannot
		// start another task or close the content twice.
		btnSauvegarder.setEnabled(false);
		btnRetour.setEnabled(false);
		
		btnSauvegarder.setOnClickListener(null);
		btnRetour.setOnClickListener(null);
		if (v == btnSauvegarder) {
			preview.setImageBitmap(null, true);
			showLoader();

			FraisCameraContent.REDIRECT redirectEnum = FraisCameraContent.REDIRECT.values()[redirect];
			switch (redirectEnum) {
			case ACCUEIL:
				// ACCUEIL and AJT_DEPENSE take the path straight from the arguments, while
				// ETRANGER uses the pathFile field along with the idCatEtranger argument.
				taskFrais = new CaptureCameraFraisTask(getActivity(), FraisVisualiserPhotoContent.this, getArguments().getString("pathFile"), FraisCameraContent.REDIRECT.ACCUEIL);
				taskFrais.execute();
				break;

			case AJT_DEPENSE:
				taskFrais = new CaptureCameraFraisTask(getActivity(), FraisVisualiserPhotoContent.this, getArguments().getString("pathFile"), FraisCameraContent.REDIRECT.AJT_DEPENSE);
				taskFrais.execute();
				break;

			case ETRANGER:
				taskEtranger = new CaptureCameraEtrangerTask(getActivity(), FraisVisualiserPhotoContent.this, pathFile, getArguments().getInt("idCatEtranger"));
				taskEtranger.execute();
				break;
			}
		} else if (v == btnRetour) {
			closeContent();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = this.inflate(inflater, container, R.layout.content_frais_visualiser_photo);

		me = this;

		MainActivity.currentContext.hideHeader();

		// Arguments must be read before initContent, which closes the content when pathFile is
		// null.
		setExtra(getArguments());

		setupContent(rootView);
		initContent(rootView);

		hideLoader();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		FontUtils.applyCustomFont(rootView, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));

		return rootView;
	}

	@Override
	public void onDestroy() {
		// Running capture tasks are cancelled with interruption when the content is destroyed.
		if (taskFrais != null) {
			taskFrais.cancel(true);
		}
		if (taskEtranger != null) {
			taskEtranger.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The state is saved into the newest history entry (order 0), not into outState, so
		// reopening from history gets it back through its bundle.
		HistoryElement oldElement = MainActivity.currentContext.getHistoryByOrder(0);
		oldElement.setBundle(getExtra(null));

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSelectElement(int iD, Note note, Object fileName) {
		MainActivity.currentContext.removeFromHistory(2);

		Depense initdepnse = new Depense();
		initdepnse.setTitre(note.getTitre());
		if (fileName!=null) {
			initdepnse.setLienImage(String.valueOf(fileName));
		}
		initdepnse.beforeEtat = Categorie.OPTIONS.NORMAL;

		Bundle extra = new Bundle();
		extra.putSerializable("depense", initdepnse); 
		extra.putSerializable("beforDepense", null); 
		goToPage(300, extra);
	}
}
