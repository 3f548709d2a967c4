/*
 * Lists the user's stored documents grouped by category, previews one in a full-screen dialog,
 * opens the add page while fewer than 30 are stored, and deletes single documents or whole
 * categories. The document records are read from and rewritten to encrypted storage under the key
 * FILE_SAVE_IMG_ETRANGER, and each delete also removes the image and thumbnail files.
 * chargeListImages groups existing thumbnail paths by category and hands them to a background task
 * that builds the lists and calls back through the adapter listener. A non-null tag on btnSupDoc
 * marks delete mode, and both click handlers branch on it.
 */
package com.teldatec.cdn.activity.etranger.content;

import java.io.Serializable;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.adapter.EtrangerListJustificatifsAdapter;
import com.teldatec.cdn.activity.adapter.listener.JustificatifsATraiterAdapterListener;
import com.teldatec.cdn.activity.etranger.bean.Justificatif;
import com.teldatec.cdn.activity.etranger.task.DownloadFilesTask;
import com.teldatec.cdn.activity.etranger.task.EtrangerHomeListJustificatifsTask;
import com.teldatec.cdn.activity.frais.ConfigFrais;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.frais.views.MyGridView;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint warning is suppressed because onClickJustificatif counts documents in a HashMap keyed
 * by Integer category id.
 */
@SuppressLint("UseSparseArrays")
public class EtrangerHomeDocumentsContent extends EtrangerMainContent implements JustificatifsATraiterAdapterListener {
	/**
	 * Per-category adapters assigned from outside this class; affichageBtnSupprimer switches each
	 * one into or out of its delete display.
	 */
	public List<EtrangerListJustificatifsAdapter> listEtrangerListJustificatifsAdapter;

	/**
	 * Category delete buttons, visible only in delete mode; onClick treats a click on any view
	 * whose tag is an Integer as deletion of that category id.
	 */
	public List<ImageButton> listBtnSuppressionCategories;
	/**
	 * Grids whose Integer tag equals a category id are redrawn after one document of that category
	 * is deleted.
	 */
	public List<MyGridView> listMyGridView;

	/**
	 * Searched by getJustificatif, and every bitmap in it is recycled in onDestroy.
	 */
	public List<Justificatif> listJustificatifs;

	/** Boutons client */
	Button btnCameraCapture;
	Button btnAjtDoc;
	/**
	 * The tag of btnSupDoc is the delete-mode flag: null means preview mode, "supp" means delete
	 * mode.
	 */
	public Button btnSupDoc;
	public Button btnFinSupDoc;

	/**
	 * One translucent full-screen dialog, built in setupContent, is reused for every preview.
	 */
	Dialog dialog;

	ImageButton btnRetour;
	/**
	 * The last list-building task started, kept so it can be cancelled before navigating away or
	 * on destroy.
	 */
	EtrangerHomeListJustificatifsTask task;

	/**
	 * Keeps only records whose thumbnail file exists and groups their paths by category id as a
	 * string key; three records in category 3 with one thumbnail missing give {"3": [path1,
	 * path2]}. With at least one file the list task starts, otherwise the add-document layout is
	 * shown.
	 */
	private void chargeListImages() {
		List<Justificatif> objects = (List<Justificatif>) importExportData.importEncryptedDataSerialisable("FILE_SAVE_IMG_ETRANGER");
        boolean chargementDocumentEtranger = false;
        loaderLayout.setVisibility(View.VISIBLE);
        scrolListCat.setVisibility(View.GONE);
        layoutListJustif.removeAllViews();

        Map<String, List<String>> listComplete = new HashMap<String, List<String>>();
        if (objects != null) {
            for (Justificatif justificatif : objects) {
                File file = ConfigFrais.getCheminPiecesJointsMiniatureEtranger(getActivity(), justificatif.getImageName());
                if (file.exists()) {
                    chargementDocumentEtranger = true;
                    if (listComplete.get(justificatif.getIdCategorie() + "") == null) {
                        listComplete.put(justificatif.getIdCategorie() + "", new ArrayList<String>());
                    }
                    listComplete.get(justificatif.getIdCategorie() + "").add(file.getPath());
                }

            }
        }
        if (chargementDocumentEtranger) {
            layoutAjtJustif.setVisibility(View.GONE);
            scrolListJustif.setVisibility(View.VISIBLE);
            // Both delete buttons are disabled so delete mode cannot be toggled while the task
            // rebuilds the lists.
            btnSupDoc.setEnabled(false);
            btnFinSupDoc.setEnabled(false);
            task = new EtrangerHomeListJustificatifsTask(listComplete, layoutListJustif, loaderLayout, scrolListCat, this);
            task.execute();
        } else {
            layoutAjtJustif.setVisibility(View.VISIBLE);
            scrolListJustif.setVisibility(View.GONE);
        }

	}

    LinearLayout layoutListJustif, scrolListJustif;
    ScrollView scrolListCat;

    RelativeLayout loaderLayout;

    LinearLayout layoutAjtJustif;

	ImageView imgViewJustf;
	TextView title_categorie;

	/**
	 * Binds the views, registers this class as click listener and builds the preview dialog; it
	 * must run before chargeListImages, which uses these views.
	 */
	private void setupContent() {
		btnCameraCapture = (Button) mViewMainContentEtranger.findViewById(R.id.btnCameraCapture);
        scrolListCat = (ScrollView) mViewMainContentEtranger.findViewById(R.id.scrolListCat);

		layoutAjtJustif = (LinearLayout)mViewMainContentEtranger.findViewById(R.id.layoutAjtJustif);
        layoutListJustif = (LinearLayout) mViewMainContentEtranger.findViewById(R.id.layoutListJustif);
		scrolListJustif = (LinearLayout) mViewMainContentEtranger.findViewById(R.id.scrolListJustif);
		btnAjtDoc = (Button) mViewMainContentEtranger.findViewById(R.id.btnAjtDoc);
		btnSupDoc = (Button) mViewMainContentEtranger.findViewById(R.id.btnSupDoc);
		btnFinSupDoc = (Button) mViewMainContentEtranger.findViewById(R.id.btnFinSupDoc);

        loaderLayout = (RelativeLayout) mViewMainContentEtranger.findViewById(R.id.loaderLayout);

		btnCameraCapture.setOnClickListener(this);

		btnAjtDoc.setOnClickListener(this);
		btnSupDoc.setOnClickListener(this);
		btnFinSupDoc.setOnClickListener(this);


		dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_etranger_visualiser_justificatif);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		btnRetour = (ImageButton) dialog.findViewById(R.id.btnRetour);;

		imgViewJustf = (ImageView) dialog.findViewById(R.id.imgViewJustf);
		title_categorie = (TextView) dialog.findViewById(R.id.title_categorie);

		btnRetour.setOnClickListener(this);
        // The category list and the delete button start hidden and disabled until a list has been
        // loaded.
        scrolListCat.setVisibility(View.GONE);
        btnSupDoc.setEnabled(false);

	}

	/**
	 * Syncs the screen with the delete-mode tag: shows or hides every category delete button,
	 * tells each adapter whether to show deletion, and swaps which of the two delete buttons is
	 * visible; the first two steps are skipped until both lists are assigned.
	 */
	public void affichageBtnSupprimer() {
		if (listBtnSuppressionCategories != null && listEtrangerListJustificatifsAdapter != null){
			for (ImageButton btnSuppression : listBtnSuppressionCategories) {
				btnSuppression.setVisibility(btnSupDoc.getTag() == null? View.INVISIBLE : View.VISIBLE);
			}
			for (EtrangerListJustificatifsAdapter adapt : listEtrangerListJustificatifsAdapter) {
				adapt.isDeleteImage(btnSupDoc.getTag() != null);
				adapt.notifyDataSetChanged();
			}
		}
		btnFinSupDoc.setVisibility(btnSupDoc.getTag() == null ? View.GONE : View.VISIBLE);
		btnSupDoc.setVisibility(btnSupDoc.getTag() == null ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// This Integer-tag test comes first, so category delete buttons are handled before the
		// identity checks below; every click still reaches super.onClick.
		if (v != null && v.getTag() != null && v.getTag() instanceof Integer) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setMessage("Vous êtes sur le point de supprimer cette catégorie " +
					"de document et  tous les documents qu'elle contient. Souhaitez-vous continuer ? ");
			alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The category id is read from the clicked view only when the user confirms.
					int idCat = (int) v.getTag();
					List<Justificatif> objects = (List<Justificatif>) importExportData.importEncryptedDataSerialisable("FILE_SAVE_IMG_ETRANGER");
					List<Justificatif> realObjects = new ArrayList<Justificatif>();
					if (objects != null) {
						for (Justificatif justificatif : objects) {
							// Records of other categories are kept; records of the chosen one are
							// dropped after their full image and thumbnail are deleted.
							if (justificatif.getIdCategorie() != idCat) {
								realObjects.add(justificatif);
								continue;
							}
							File fileImage = ConfigFrais.getCheminPiecesJointsImgEtranger(getActivity(),justificatif.getImageName());
							if (fileImage.exists()) {
								fileImage.delete();
							}
							File file = ConfigFrais.getCheminPiecesJointsMiniatureEtranger(getActivity(), justificatif.getImageName());
							if (file.exists()) {
								file.delete();
							}
						}

					}
					// The filtered list replaces the stored one, then the whole list is rebuilt.
					importExportData.exportEncryptedDataSerialisable((Serializable) realObjects, "FILE_SAVE_IMG_ETRANGER");
					loaderLayout.setVisibility(View.VISIBLE);
					scrolListCat.setVisibility(View.GONE);
					layoutListJustif.removeAllViews();
					chargeListImages();
				}

			});
			alertDialog.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			alertDialog.show();
		} else if (v == btnCameraCapture || v == btnAjtDoc) {
			FlurryAgent.logEvent(getString(R.string.flurry_pae_mes_docs_ajouter));
			List<Justificatif> objects = (List<Justificatif>) importExportData.importEncryptedDataSerialisable("FILE_SAVE_IMG_ETRANGER");
			int imgCount = objects != null ? objects.size() : 0;
			// More than 29 means 30 or more stored: with 30 the alert is shown, with 29 the add
			// page opens.
			if (imgCount > 29) {
				alert("Espace de stockage limité à 30 documents.\n" +
						"Pour ajouter un document, vous devez au préalable supprimer un document existant. ");
			} else {
				// The running task is cancelled and flagged to stop, then isStopBoucle is polled
				// up to 10 times at 100 ms, so the UI thread waits at most about one second.
				if (task != null) {
					task.cancel(true);
					task.setStopBoucle(true);
					for (int i = 0; i < 10; ++i) {
						if (task.isStopBoucle()) {
							break;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
                            TeldatecLog.w(e);
						}
					}
				}
				goToPage(26);
			}
		} else if (v == btnRetour) {
			// The previous image is cleared so the next preview does not flash it before its
			// download ends.
			imgViewJustf.setImageDrawable(null);
			imgViewJustf.setVisibility(View.GONE);
			dialog.cancel();
			MainActivity.currentContext.hideKeyBoard();
        } else if (v == btnSupDoc || v == btnFinSupDoc) {
            TeldatecLog.d("CDN", "affichageBtnSupprimer " + btnSupDoc.getTag());
            // Toggles between preview and delete mode, then updates the screen.
            btnSupDoc.setTag(btnSupDoc.getTag() == null ? "supp" : null);
            affichageBtnSupprimer();
		}
		super.onClick(v);
	}

    /**
     * Linear search by image name; returns null when the list is unset, empty or has no match.
     */
    private Justificatif getJustificatif(String name) {
        if (listJustificatifs != null && listJustificatifs.size() != 0) {
            for (Justificatif justificatif : listJustificatifs) {
                if (name.equals(justificatif.getImageName())) {
                    return justificatif;
                }
            }
        }
        return null;
    }

	@Override
	public void onClickJustificatif(String name, String title) {
        if (name != null && name.length() != 0) {
            if (btnSupDoc.getTag() == null) {
                imgViewJustf.setImageDrawable(null);
                imgViewJustf.setVisibility(View.GONE);
                title_categorie.setText(title.toUpperCase());
                dialog.show();
                new DownloadFilesTask(name, imgViewJustf).execute();
            } else {
                TeldatecLog.d("CDN", "mode suppression image "+name);
                List<Justificatif> objects = (List<Justificatif>) importExportData.importEncryptedDataSerialisable("FILE_SAVE_IMG_ETRANGER");
                List<Justificatif> realObjects = new ArrayList<Justificatif>();
                // Counts documents left per category; deleting one of three in category 5 leaves
                // {5: 2}, so only the adapters are updated, while deleting the last one leaves no
                // entry for 5 and forces a full reload.
                Map<Integer, Integer> mapCategories = new HashMap<Integer, Integer>();
                int idCategorie = -1;
                for (Justificatif justificatif : objects) {
                    File file = ConfigFrais.getCheminPiecesJointsMiniatureEtranger(getActivity(), justificatif.getImageName());
                    if (name.equals(file.getPath())) {
                        TeldatecLog.d("CDN", "suppression image "+name);
                        if (file.exists()) {
                            file.delete();
                        }
                        File fileImage = ConfigFrais.getCheminPiecesJointsImgEtranger(getActivity(), justificatif.getImageName());
                        if (fileImage.exists()) {
                            fileImage.delete();
                        }
                        idCategorie = justificatif.getIdCategorie();
                    } else {
                        realObjects.add(justificatif);
                        if (mapCategories.get(justificatif.getIdCategorie()) ==null) {
                            mapCategories.put(justificatif.getIdCategorie(), 0);
                        }
                        mapCategories.put(justificatif.getIdCategorie(),  mapCategories.get(justificatif.getIdCategorie()) + 1);
                    }
                }
                importExportData.exportEncryptedDataSerialisable((Serializable) realObjects, "FILE_SAVE_IMG_ETRANGER");
                // Reloads when no record matched, leaving idCategorie at -1, or when the category
                // became empty.
                if (mapCategories.get(idCategorie) == null || idCategorie == -1) {
                    chargeListImages();
                } else {
                    Justificatif justificatif = getJustificatif(name);
                    for (EtrangerListJustificatifsAdapter adapterCat : listEtrangerListJustificatifsAdapter) {
                        for (int i = 0; i < adapterCat.getCount(); i++) {
                            if (adapterCat.getItem(i).equals(justificatif)) {
                                adapterCat.remove(justificatif);
                                break;
                            }
                        }
                        adapterCat.notifyDataSetChanged();
                    }
                    if (justificatif != null) {
                        listEtrangerListJustificatifsAdapter.remove(justificatif);
                    }

                    for (MyGridView grid : listMyGridView) {
                        // The tag is compared through its string form parsed back to an int.
                        if (grid.getTag() != null && grid.getTag() instanceof Integer && Integer.parseInt(grid.getTag()+"") == idCategorie) {
                            grid.invalidateViews();
                        }
                    }
                }
            }
        }
	}

    /**
     * Created in onCreateView before initContent; every read and write of the document list goes
     * through it.
     */
    ImportExportData importExportData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.etranger_home_documents_content, mSpecificContentHolder, true);
		setupContent();

        importExportData = new ImportExportData(getActivity());
        initContent();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		FontUtils.applyCustomFont(mViewMainContentEtranger, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
		return mViewMainContentEtranger;
	}

    /**
     * Restores adjust-pan input mode, stops the task with the same bounded wait as before adding a
     * document, then recycles every loaded bitmap and drops its reference.
     */
    public void onDestroy() {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		if (task != null) {
			task.cancel(true);
			task.setStopBoucle(true);
			for (int i = 0; i < 10; ++i) {
				if (task.isStopBoucle()) {
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
                    TeldatecLog.w(e);
				}
			}
		}
		if (listJustificatifs != null && listJustificatifs.size() != 0) {
			for (Justificatif justificatif : listJustificatifs) {
				if (justificatif.getBitmap() != null) {
					justificatif.getBitmap().recycle();
					justificatif.setBitmap(null);
					TeldatecLog.d("CDN", "image supprimer");
				}
			}
		}
		super.onDestroy();
	}

	/**
	 * Loads the document list, then hides the keyboard.
	 */
	private void initContent() {
		chargeListImages();
		/* Cache le clavier */
		hideKeyBoard();
	}
    @Override
    public void onResume() {
        // The keyboard is hidden each time the screen comes back into view.
        MainActivity.currentContext.hideKeyBoard();
        super.onResume();
    }
}
