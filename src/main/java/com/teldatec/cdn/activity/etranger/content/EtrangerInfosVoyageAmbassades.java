/*
 * Shows the embassies and consulates of one country, with a search tab and a tab of saved memos.
 * The country comes either from a serialized "pays" argument, which is also stored under
 * ETRANGER_SAVE_PAYS, or from that stored value matched against the country list of the BCE
 * singleton. displayCountryData fills a list sorted by city. It shows a detail panel when the
 * country has exactly one entry, and the list otherwise. The memos tab reads a stored list under
 * FILE_INFO_VOYAGE_MEMO and can toggle a delete mode. onCreateView binds the views, loads the
 * country, then enters the mode saved in the instance state, or the search mode by default.
 */
package com.teldatec.cdn.activity.etranger.content;

import java.io.Serializable;

import com.flurry.android.FlurryAgent;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.etranger.AmbassadeManager;
import com.teldatec.cdn.activity.etranger.adapter.AmbassadeAdapter;
import com.teldatec.cdn.activity.etranger.adapter.MemoAmbassadeAdapter;
import com.teldatec.cdn.activity.etranger.bean.Ambassade;
import com.teldatec.cdn.activity.etranger.bean.BCE;
import com.teldatec.cdn.activity.etranger.bean.Pays;
import com.teldatec.cdn.activity.etranger.listener.AmbassadeInterface;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.utils.CDNUtile;
import com.ixrito.composer.coreapi.views.utils.FontUtils;


import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for its own buttons and as the callback target of both adapters, so
 * selections and memo deletions come back here.
 */
public class EtrangerInfosVoyageAmbassades extends EtrangerMainContent implements View.OnClickListener , AmbassadeInterface, MemoAmbassadeAdapter.MemoAmbassadeAdapterListener {

	LinearLayout layoutFindPays;
	LinearLayout layoutResultPays;
	TextView txtPaysName;

	// Résultat de la recherche
	ListView listAmbassade;
	
	AmbassadeAdapter adapter;
	MemoAmbassadeAdapter adapterMemo;
	
	/**
	 * Last stored country value: either an ISO code or a lower-cased country name, since
	 * lookForRecentUserCountrySelection accepts both.
	 */
	String savePays;
	ImportExportData data;
	
	Button btnOngletMemos;
	Button btnOngletRecherche;
	LinearLayout layoutRecherche;
	LinearLayout layoutMemos;
	/**
	 * Ordinal of the current RechercheMode (0 for search, 1 for memos); it is written to the
	 * instance state and turned back into a mode by setExtra.
	 */
	int modeApp;
	
	// Panneau droit de présentation des détails d'une ambassade sélectionnée
	ScrollView scrolDetailAmbassade;
	ImageButton btnSendMainAmbassade;
	ImageButton btnCallAmbassade;
	ImageButton btnSaveAmbassade;
	ImageButton btnDeleteMemoMode;
	TextView txtAmbType;
	TextView txtAmbAdresse;
	TextView txtAmbVille;
	TextView txtAmbUrl;
	TextView emptyMemo;
	TextView txtBtnDeleteMemoMode;
	
	
	// Liste des mémos
	ListView listViewMesMemos;

	ImageButton btnRetour;
	
	/**
	 * The declaration order matters because modes are persisted by ordinal and restored with
	 * values()[mode].
	 */
	enum RechercheMode {
		Mode_Recherche,
		Mode_Memos
	}

	/**
	 * Must run after the layout is inflated into mSpecificContentHolder and before initContent,
	 * which uses every field bound here.
	 */
	private void setupContent() {
		// The storage helper is shared by the country lookup, the memo tab and onMemoDeleted,
		// under the keys ETRANGER_SAVE_PAYS and FILE_INFO_VOYAGE_MEMO.
		data = new ImportExportData(getActivity());
		
		scrolDetailAmbassade = (ScrollView) mViewMainContentEtranger.findViewById(R.id.scrolDetailAmbassade);
		
		layoutRecherche = (LinearLayout) mViewMainContentEtranger.findViewById(R.id.layoutRecherche);
		layoutMemos = (LinearLayout) mViewMainContentEtranger.findViewById(R.id.layoutMemos);
		
		layoutFindPays = (LinearLayout) mViewMainContentEtranger.findViewById(R.id.layoutFindPays);
		layoutResultPays = (LinearLayout) mViewMainContentEtranger.findViewById(R.id.layoutResultPays);
		
		txtPaysName = (TextView) mViewMainContentEtranger.findViewById(R.id.txtPaysName);
		listAmbassade = (ListView) mViewMainContentEtranger.findViewById(R.id.listAmbassade);
		
		btnOngletMemos = (Button) mViewMainContentEtranger.findViewById(R.id.btnOngletMemos);
		btnOngletRecherche = (Button) mViewMainContentEtranger.findViewById(R.id.btnOngletRecherche);
		
		btnRetour = (ImageButton) mViewMainContentEtranger.findViewById(R.id.btnRetour);
		
		layoutFindPays.setOnClickListener(this);
		layoutFindPays.setTag(456452747, true);
		
		btnOngletMemos.setOnClickListener(this);
		btnOngletRecherche.setOnClickListener(this);
		
		btnRetour.setOnClickListener(this);
		
		txtAmbType = (TextView) mViewMainContentEtranger.findViewById(R.id.txtAmbType);
		txtAmbAdresse = (TextView) mViewMainContentEtranger.findViewById(R.id.txtAmbAdresse);
		txtAmbVille = (TextView) mViewMainContentEtranger.findViewById(R.id.txtAmbVille);
		txtAmbUrl = (TextView) mViewMainContentEtranger.findViewById(R.id.txtAmbUrl);
		
		btnCallAmbassade = (ImageButton) mViewMainContentEtranger.findViewById(R.id.btnCallAmbassade);
		btnSendMainAmbassade = (ImageButton) mViewMainContentEtranger.findViewById(R.id.btnSendMainAmbassade);
		btnSaveAmbassade = (ImageButton) mViewMainContentEtranger.findViewById(R.id.btnSaveAmbassade);
		
		txtAmbUrl.setOnClickListener(this);
		btnCallAmbassade.setOnClickListener(this);
		btnSendMainAmbassade.setOnClickListener(this);
		btnSaveAmbassade.setOnClickListener(this);
		
		emptyMemo = (TextView) mViewMainContentEtranger.findViewById(R.id.emptyMemo);
		listViewMesMemos = (ListView) mViewMainContentEtranger.findViewById(R.id.listViewMesMemos);
		
		btnDeleteMemoMode = (ImageButton) mViewMainContentEtranger.findViewById(R.id.btnDeleteMemoMode);
		btnDeleteMemoMode.setOnClickListener(this);
		
		txtBtnDeleteMemoMode = (TextView) mViewMainContentEtranger.findViewById(R.id.textBtnDeleteMemoMode);
	}
	
	/**
	 * Resets the search panel to its empty state, then shows the argument country or the last
	 * stored one.
	 */
	private void initContent() {
		txtPaysName.setText("S\u00e9lectionner un pays");
		layoutResultPays.setVisibility(View.GONE);
		scrolDetailAmbassade.setVisibility(View.GONE);
		layoutRecherche.setVisibility(View.VISIBLE);
		layoutMemos.setVisibility(View.GONE);
		
		// A single memo adapter is created here and reused; goToMode clears and refills it each
		// time the memos tab opens.
		adapterMemo = new MemoAmbassadeAdapter(this);
		adapterMemo.setListener(this);
		
		// On teste si un pays particulier a été spécifié dans les arguments
		Bundle arguments = getArguments();
		if (arguments != null && arguments.get("pays") != null) {
			Pays pays = (Pays) arguments.getSerializable("pays");
			
			String paysSearched = pays.getNom().toLowerCase();

			// sauvegarde du pays recherché
			if (!TextUtils.isEmpty(paysSearched)) {
				// Storing the lower-cased name matters beyond this call: setExtra later calls
				// goToMode(Mode_Recherche), which clears the adapter and reloads through
				// lookForRecentUserCountrySelection. That lookup finds this country only by
				// comparing this stored name.
				data.exportDataSerialisable(paysSearched, "ETRANGER_SAVE_PAYS");
			}
			
			displayCountryData(pays);
		} else {
			lookForRecentUserCountrySelection();
		}
	}
	
	/**
	 * Walks the singleton's country list and shows the first country whose ISO code equals the
	 * stored value or whose name matches it ignoring case. With no stored value, or no match, the
	 * screen keeps its "Sélectionner un pays" prompt.
	 */
	private void lookForRecentUserCountrySelection() {
		savePays = (String) data.importDataSerialisable("ETRANGER_SAVE_PAYS");
		// Si on a dans le fichier de configuration un pays, on affiche les ambassades dudit pays
		
		if (savePays != null && savePays.length() > 0) {
			// Récupération des pays présent dans le singleton
			List<Pays> listePays = BCE.getInstance().getCountry().getPaysList();
			
			// On boucle sur les pays
			for (Pays pays : listePays) {
				// Si le pays est celui qu'on recherche
				if (savePays.equals(pays.getCodeISO()) || savePays.toLowerCase().equals(pays.getNom().toLowerCase())) {
					// On met à jour la liste des ambassades
					displayCountryData(pays);
					break;
				}
			}
		}
	}
	
	/**
	 * Fills a fresh adapter with the country's entries, then chooses between the single-entry
	 * detail panel and the result list.
	 */
	private void displayCountryData(Pays pays) {
		String paysSearched = pays.getNom().toLowerCase();

		// Affichage du pays
		if ("etats-unis d'amerique".equals(paysSearched)) {
			txtPaysName.setText("Etats-Unis");
		} else {
			txtPaysName.setText(CDNUtile.capitalizeFirstLetter(paysSearched));
		}
		
		// Affiche de la liste des ambassade pour le pays recherché
		adapter = new AmbassadeAdapter(getActivity(), this);
		
		if (pays.getListeAmbassade() != null && pays.getListeAmbassade().size() != 0) {
			for(Ambassade ambassade : pays.getListeAmbassade()) {
				adapter.add(ambassade);
			}
			
			// Sorts by city ignoring case: "Lyon", "abidjan", "Brest" become abidjan, Brest, Lyon.
			// If either city is null, the pair compares as equal.
			adapter.sort(new Comparator<Ambassade>() {
				@Override
				public int compare(Ambassade lhs, Ambassade rhs) {
					if (lhs.getVille() != null && rhs.getVille() != null) {
						return lhs.getVille().compareToIgnoreCase(rhs.getVille());
					}

					return 0;
				}
			});
		}
		
		// Si une ambassade alors on l'affiche dans le panneau de droite
		if (adapter.getCount() == 1) {
			scrolDetailAmbassade.setVisibility(View.VISIBLE);

			String url = adapter.getItem(0).getUrl();
			
			if (url != null && url.length() > 0) {
				txtAmbUrl.setVisibility(View.VISIBLE);
				// The URL is wrapped in <u> only to display it underlined. The raw string goes
				// into the tag, which is what onClick opens.
				Spanned text = Html.fromHtml("<u>" + url + "</u>");
				txtAmbUrl.setText(text);
				txtAmbUrl.setTag(url);
			} else {
				txtAmbUrl.setVisibility(View.GONE);
			}

			txtAmbVille.setText(adapter.getItem(0).getVille());
			txtAmbType.setText(adapter.getItem(0).getType());
			
			// Non-empty address lines are joined with a blank line. For example, "12 rue A", "",
			// "BP 5" gives "12 rue A\n\nBP 5". If the first line is empty, the text begins with
			// "\n\n".
			StringBuilder sbAdresse = new StringBuilder();
			if (adapter.getItem(0).getAdresse1() != null && adapter.getItem(0).getAdresse1().length() != 0) {
				sbAdresse.append(adapter.getItem(0).getAdresse1());
			}
			if (adapter.getItem(0).getAdresse2() != null && adapter.getItem(0).getAdresse2().length() != 0) {
				sbAdresse.append("\n\n").append(adapter.getItem(0).getAdresse2());
			}
			if (adapter.getItem(0).getAdresse3() != null && adapter.getItem(0).getAdresse3().length() != 0) {
				sbAdresse.append("\n\n").append(adapter.getItem(0).getAdresse3());
			}
			
			txtAmbAdresse.setText(sbAdresse.toString());
			

			// The entry travels in the button tags, and onClick reads it back for the save, mail
			// and call actions.
			btnSaveAmbassade.setTag(adapter.getItem(0));
			btnCallAmbassade.setTag(adapter.getItem(0));
			btnSendMainAmbassade.setTag(adapter.getItem(0));
			
			// The mail button is hidden when the entry has no mail addresses.
			if (adapter.getItem(0).getMailList() == null || adapter.getItem(0).getMailList().size() == 0) {
				btnSendMainAmbassade.setVisibility(View.GONE);
			}
			
			// Application des polices du composer
			FontUtils.applyCustomFont(scrolDetailAmbassade, FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()));
			FontUtils.applyCustomFont(txtAmbVille, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
		} else {
			// Résultat de la recherche
			layoutResultPays.setVisibility(View.VISIBLE);
			listAmbassade.setAdapter(adapter);
		}
	}
			
	/**
	 * Switches tabs: it styles the two tab buttons, swaps the two panels and reloads the content
	 * of the chosen tab.
	 */
	private void goToMode(RechercheMode mode) {
		if (adapter != null) {
			// Search results are dropped on every switch, so the search tab always reloads from
			// storage.
			adapter.clear();
		}
		
		// Recorded before the switch so that onSaveInstanceState persists the mode now on screen.
		modeApp = mode.ordinal();
		boolean isListEmpty = true;
		switch (mode) {
		case Mode_Memos:
			// Update onglet
			btnOngletMemos.setBackgroundResource(R.drawable.onglet_droit_actif);
			btnOngletMemos.setTextColor(getResources().getColor(R.color.white));
			btnOngletMemos.setEnabled(false);
			
			// Every memo view is hidden first, and the stored list then decides which ones
			// reappear.
			btnDeleteMemoMode.setVisibility(View.GONE);
			listViewMesMemos.setVisibility(View.GONE);
			emptyMemo.setVisibility(View.GONE);
			
			btnOngletRecherche.setEnabled(true);
			btnOngletRecherche.setBackgroundResource(R.drawable.onglet_gauche);
			btnOngletRecherche.setTextColor(getResources().getColor(R.color.bleu_plus_sombre));
		
			layoutRecherche.setVisibility(View.GONE);
			layoutMemos.setVisibility(View.VISIBLE);
		
			// Récupération des mémos
			Object lst = data.importDataSerialisable("FILE_INFO_VOYAGE_MEMO");
			// A missing stored list is handled like an empty one, and both show the emptyMemo
			// text.
			if (lst != null) {
				List<Ambassade> listMemos = (List<Ambassade>) lst;
				
				isListEmpty = listMemos.size() <= 0; 
				
				if (!isListEmpty) {
					btnDeleteMemoMode.setVisibility(View.VISIBLE);
					listViewMesMemos.setVisibility(View.VISIBLE);
					txtBtnDeleteMemoMode.setVisibility(View.GONE);
					
					adapterMemo.clear();
					for(Ambassade ambassade : listMemos) {
						adapterMemo.add(ambassade);
					}
					
					listViewMesMemos.setAdapter(adapterMemo);
					// Opening the tab always starts in view mode, with the delete button showing
					// its blue background and its icon.
					adapterMemo.setModeMemo(MemoAmbassadeAdapter.ModeMemo.ModeView);
					
					Drawable imgBtnDel = getResources().getDrawable(R.drawable.btn_supprimer);
					btnDeleteMemoMode.setImageDrawable(imgBtnDel);
					btnDeleteMemoMode.setBackgroundResource(R.drawable.selector_circular_blue_button);
				}
			}
				
			if (isListEmpty) {
				emptyMemo.setVisibility(View.VISIBLE);
			}
			
			break;
			
		case Mode_Recherche:
			btnOngletRecherche.setBackgroundResource(R.drawable.onglet_gauche_actif);
			btnOngletRecherche.setTextColor(Color.WHITE);
			btnOngletRecherche.setEnabled(false);
			
			btnOngletMemos.setEnabled(true);
			btnOngletMemos.setBackgroundResource(R.drawable.onglet_droit);
			btnOngletMemos.setTextColor(getResources().getColor(R.color.bleu_plus_sombre));
			
			layoutRecherche.setVisibility(View.VISIBLE);
			layoutMemos.setVisibility(View.GONE);
			
			scrolDetailAmbassade.setVisibility(View.GONE);
			txtPaysName.setText("S\u00e9lectionner un pays");
			layoutResultPays.setVisibility(View.GONE);
			// Re-runs the stored-country lookup, so the last country chosen appears again after
			// the screen was reset just above.
			lookForRecentUserCountrySelection();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity, and each branch handles one control. super.onClick still
		// runs afterward for every view.
		if (v == btnRetour) {
			closeContent();
		} else if (v == layoutFindPays) {
			goToPage(33);
		} else if (v == btnOngletMemos) {
			goToMode(RechercheMode.Mode_Memos);
		} else if (v == btnOngletRecherche) {
			goToMode(RechercheMode.Mode_Recherche);
		} else if (v == btnSaveAmbassade) {
			FlurryAgent.logEvent(getString(R.string.flurry_pae_ambassades_et_consulats_sauvegarder_memo));
			AmbassadeManager.save((Ambassade) btnSaveAmbassade.getTag());
		} else if (v == btnDeleteMemoMode) {
			// The tag is the delete-mode flag. A null tag becomes "supp", which enters delete mode
			// with a red background, no icon and a visible label. The next tap sets the tag back
			// to null, which restores view mode.
			btnDeleteMemoMode.setTag(btnDeleteMemoMode.getTag() == null? "supp" : null);
			adapterMemo.setModeMemo(btnDeleteMemoMode.getTag() != null? MemoAmbassadeAdapter.ModeMemo.ModeDelete : MemoAmbassadeAdapter.ModeMemo.ModeView);
			btnDeleteMemoMode.setBackgroundResource(btnDeleteMemoMode.getTag() == null? R.drawable.selector_circular_blue_button : R.drawable.selector_circular_red_button);
			
			Drawable imgBtnDel = getResources().getDrawable(R.drawable.btn_supprimer);
			btnDeleteMemoMode.setImageDrawable(btnDeleteMemoMode.getTag() == null ? imgBtnDel : null);
			
			if (btnDeleteMemoMode.getTag() == null) {
				txtBtnDeleteMemoMode.setVisibility(View.GONE);
			} else {
				txtBtnDeleteMemoMode.setVisibility(View.VISIBLE);
			}
			
		} else if (v == btnSendMainAmbassade) {
			FlurryAgent.logEvent(getString(R.string.flurry_pae_ambassades_et_consulats_mail));
			AmbassadeManager.sendMail((Ambassade) btnSaveAmbassade.getTag());
		} else if (v == btnCallAmbassade) {
			FlurryAgent.logEvent(getString(R.string.flurry_pae_ambassades_et_consulats_appel));
			AmbassadeManager.call(this, (Ambassade)btnSaveAmbassade.getTag());
		} else if (v == txtAmbUrl) {
			// The tag holds the raw URL only when the single-entry panel found a non-empty URL.
			if (v.getTag() != null && v.getTag() instanceof String) {
				AmbassadeManager.goToUrl("" + v.getTag());
			}
		}
		
		super.onClick(v);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: the base class creates the root and holder, then the layout is
		// inflated, then views are bound, then content is loaded.
		super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.etranger_infos_voyage_ambassades_content, mSpecificContentHolder, true);
		setupContent();
		
		initContent();
		
		// Application des polices du composer
		FontUtils.applyCustomFont(txtAmbVille, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
		FontUtils.applyCustomFont(txtAmbType, FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()));
		FontUtils.applyCustomFont(txtAmbAdresse, FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()));

		// Contenu de la page
		setExtra(savedInstanceState);
		
		return mViewMainContentEtranger;
	}

	@Override
	public void onClickAmbassade(Ambassade ambassade) {
		// The selected entry is passed in serialized form under "ambassade" to page 34.
		Bundle args = new Bundle();
		args.putSerializable("ambassade", ambassade);
		goToPage(34, args);
	}

	@Override
	public void onMemoDeleted(Ambassade memo) {
		// Rewrites the stored memo list without any entry equal to memo under Ambassade.equals, so
		// duplicates are removed as well. If nothing is stored, nothing changes.
		List<Ambassade> listTmp = new ArrayList<Ambassade>();
		
		Object lst = data.importDataSerialisable("FILE_INFO_VOYAGE_MEMO");
		if (lst != null) {
			List<Ambassade> listMemos = (List<Ambassade>) lst;
			for(Ambassade ambassade : listMemos) {
				if (!ambassade.equals(memo)) {
					listTmp.add(ambassade);
				}
			}
			
			data.exportDataSerialisable((Serializable) listTmp, "FILE_INFO_VOYAGE_MEMO");
			
			// Re-entering the memos mode when the list becomes empty hides the list and shows the
			// emptyMemo text.
			if (listTmp.size() == 0) {
				goToMode(RechercheMode.Mode_Memos);
			}
		}
	}
	
	private void setExtra(Bundle savedInstanceState) {
		// Checks for the key before reading it, because getInt would return 0 (the search mode)
		// for a missing key as well.
		if (savedInstanceState != null && savedInstanceState.get("modeApp") != null) {
			int mode = savedInstanceState.getInt("modeApp");
			goToMode(RechercheMode.values()[mode]);
		} else {
			goToMode(RechercheMode.Mode_Recherche);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The value is always written under "modeApp" before the base class saves its own state.
		if (outState == null) {
			outState = new Bundle();
		}
		
		outState.putInt("modeApp", modeApp);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onMemoOpened(Ambassade memo, boolean canEdit) {
		// A one-shot Timer redraws the root view 100 ms later. The task runs on the Timer's
		// thread, so the invalidate is posted to the UI thread. It is skipped if the screen is no
		// longer attached to an activity.
		Timer t = new Timer();

		t.schedule(new TimerTask() {
			@Override
			public void run() {
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mViewMainContentEtranger.invalidate();
					}
				});
			}
		}, 100);
	}
}
