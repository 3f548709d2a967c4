/*
 * Shows the "add expense" tab of the expenses home screen. It offers three entry points: a camera
 * capture that starts a new expense in progress (page 302), a note picker (page 319), and a row of
 * receipt thumbnails still to be processed. The note picker reports back through onSelectElement,
 * which opens the expense editor (page 300) for the chosen note. A tap on a thumbnail opens that
 * image (page 316). The thumbnail row is rebuilt on every resume from an encrypted receipts file.
 * Only receipts whose name is not yet the image link of any expense held by the shared
 * ManagerDepense are shown.
 */
package com.teldatec.cdn.activity.frais.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.adapter.JustificatifsATraiterAdapter;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.content.listener.ModelFraisSelectionNotesListener;
import com.teldatec.cdn.activity.frais.ConfigFrais;
import com.teldatec.cdn.activity.frais.FonctionsNote;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.frais.ManagerDepense;
import com.teldatec.cdn.activity.frais.bean.Categorie;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.bean.Note;
import com.teldatec.cdn.activity.frais.views.FraisHomeMenuView;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the buttons and thumbnails, and as the note-selection
 * callback.
 */
public class FraisHomeAjtDepContent extends AContent implements View.OnClickListener,ModelFraisSelectionNotesListener {
	
	View 				mOriginalContentView;
	FraisHomeMenuView 	layoutMenu;
	ConstraintLayout 		btnCameraCapture;
	ConstraintLayout 		btnAjtDepense;
	LinearLayout 		layoutListDepenseEnCours;
	LinearLayout 		layoutListDepenses;
	HorizontalScrollView scrollViewListDep;
	/**
	 * Header label showing how many receipts are waiting to be processed.
	 */
	TextView			nbrJustif;
	
	JustificatifsATraiterAdapter adapter;

	/**
	 * Opens the note-selection page with this tab's titles and options. It registers itself as the
	 * listener on the content instance that goToPage returns, so the user's choice arrives in
	 * onSelectElement.
	 */
	private void clicklayoutByModelListNote(){
		Bundle bundle = new Bundle();
		bundle.putString("fileName", "FILE_TITRE");
		bundle.putString("titreActive", null);
		bundle.putString("titre", "Ajouter une dépense");
		bundle.putString("descList", "Sélection d'une note en cours");
		bundle.putString("descAjt",  "Ajout d'une nouvelle note ");
		bundle.putInt("idLayout",0);
		bundle.putBoolean("onePageDepense",true);
		bundle.putBoolean("isAfficheCorbeil",false);
		
		ModelFraisSelectionNotesContent modelList  =(ModelFraisSelectionNotesContent) goToPage(319,bundle);
		modelList.setListener(this);
	}
	
	/**
	 * Runs on every resume. The list block is hidden first so it stays hidden when
	 * afficheJustificatifsATraiter returns early on a missing or empty file.
	 */
	private void initContent(){
		layoutMenu.initView(FraisHomeMenuView.currentContent.AJT_DEPENSE);
		
		layoutListDepenseEnCours.setVisibility(View.GONE);
		
		afficheJustificatifsATraiter();
		
		try {
		    // setOverScrollMode(int) is looked up by reflection and called with 2. Any lookup or
		    // invoke exception is swallowed, which leaves the scroll view's default behaviour.
		    Method   method = scrollViewListDep.getClass().getMethod("setOverScrollMode", Integer.TYPE);
		    if (null != method) {
		    	try{
		    		method.invoke(scrollViewListDep, 2);
		    	}catch (IllegalAccessException e) {
				}catch (InvocationTargetException e) {
				}
		    }
		}
		catch (NoSuchMethodException e) {
		}

	}
	/**
	 * Builds a command that writes "ExpenseReportsTutorialDisplayed" = "true" into the current
	 * profile preferences, under the "entries" bundle. Subscribing with a DefaultObserver is what
	 * runs it.
	 */
	private void saveThatTutorialWasDisplayed(PluginContext pluginContext) {
		CommandRequest setCurrentProfilePrefs = new CommandRequest(TeldatecFeaturesPlugin.getConsumedCommand("CurrentProfilePreferencesSetCommand"));
		Bundle bundleParam = new Bundle();
		bundleParam.putString("ExpenseReportsTutorialDisplayed", "true");
		setCurrentProfilePrefs.getParameters().putBundle("entries", bundleParam);
		//run the command
		pluginContext.runCommand(setCurrentProfilePrefs).subscribe(new DefaultObserver<>());
	}

	/**
	 * Binds the views and wires the two buttons; the thumbnails get their listener later, when
	 * they are built.
	 */
	private void setupContent() {
		managerDepense = ManagerDepense.getInstance();

		layoutListDepenseEnCours = (LinearLayout) mOriginalContentView.findViewById(R.id.layoutListDepenseEnCours);
		layoutListDepenses	= (LinearLayout) mOriginalContentView.findViewById(R.id.layoutListDepenses);
		scrollViewListDep	= (HorizontalScrollView) mOriginalContentView.findViewById(R.id.scrollViewListDep);
		nbrJustif			= (TextView) mOriginalContentView.findViewById(R.id.nbrJustif);
		
		layoutMenu = (FraisHomeMenuView) mOriginalContentView.findViewById(R.id.layoutMenu);
		
		btnCameraCapture = (ConstraintLayout) mOriginalContentView.findViewById(R.id.btnCameraCapture);
		btnCameraCapture.setOnClickListener(this);
		
		btnAjtDepense = (ConstraintLayout) mOriginalContentView.findViewById(R.id.btnAjtDepense);
		btnAjtDepense.setOnClickListener(this);
		
	}
	
	 /**
	  * Reads the receipts list and keeps only the receipts whose title matches no expense's image
	  * link. It rebuilds the thumbnail row from those. For example, stored titles A, B and C, with
	  * one expense linked to B, give thumbnails A and C and the label "(2)".
	  */
	 public void afficheJustificatifsATraiter(){
		 //Afficher les justificatifs à traiter
		ImportExportData importExport = new ImportExportData(getActivity());

		Object objs = importExport.importEncryptedDataSerialisable("FILE_JUSTIFICATIFS");

		if(objs == null){
			layoutListDepenseEnCours.setVisibility(View.GONE);
			return;
		}

		// Unchecked cast: the file is expected to hold a serialized List<Note> whose titles are
		// image file names.
		List<Note> listJustif =  (List<Note>) objs;

		if(listJustif.size() == 0){
			layoutListDepenseEnCours.setVisibility(View.GONE);
			return;
		}

		List<String> listName=new ArrayList<String>();


		// The expense list is reloaded from storage first, so a receipt just attached to an
		// expense drops out of the row.
		managerDepense.actualiseListDepense();
		List<Depense> listDepense = managerDepense.getListDepense();

		for(Depense depense:listDepense){
			listName.add(depense.getLienImage());
		}

		boolean trouve = false;
		int 	nb = 0;
		LinearLayout.LayoutParams layoutParam;
		// Clearing first keeps repeated resumes from stacking duplicate thumbnails.
		layoutListDepenses.removeAllViews();
		
		// Leading spacer before the first thumbnail; it has 0 width and 5 dp height.
		LinearLayout enTete = new LinearLayout(getActivity());
		layoutParam = new LinearLayout.LayoutParams(FonctionsNote.dpToPx(0),FonctionsNote.dpToPx(5));
		enTete.setLayoutParams(layoutParam);
		
		layoutListDepenses.addView(enTete);
		for(Note justif:listJustif){
			// indexOf is a linear equality search on the title. A receipt title that appears twice
			// in the file gives two thumbnails.
			if(listName.indexOf(justif.getTitre())==-1){
			
				LinearLayout intervale = new LinearLayout(getActivity());
				layoutParam = new LinearLayout.LayoutParams(FonctionsNote.dpToPx(0),FonctionsNote.dpToPx(5));
				intervale.setLayoutParams(layoutParam);
				layoutListDepenses.addView(intervale);

				// The thumbnail is a 100 by 100 dp view. The file name set as its tag is what
				// onClick uses to tell it apart from the buttons.
				View miniature = FonctionsNote.getAffMiniature(justif.getTitre(), FonctionsNote.dpToPx(100), FonctionsNote.dpToPx(100));
				
				miniature.setTag(justif.getTitre());
				
				miniature.setOnClickListener(this);

				layoutListDepenses.addView(miniature);

				// Trailing 5 dp gap after each thumbnail, on top of the leading spacer added
				// before it.
				intervale = new LinearLayout(getActivity());
				layoutParam = new LinearLayout.LayoutParams(FonctionsNote.dpToPx(5),FonctionsNote.dpToPx(5));
				intervale.setLayoutParams(layoutParam);
				layoutListDepenses.addView(intervale);

				trouve = true;
				nb ++;
			}
		}
		
		nbrJustif.setText("Justificatifs à traiter (" +nb + ")" );

		// The block is shown only when at least one receipt is unmatched.
		layoutListDepenseEnCours.setVisibility(trouve == true?View.VISIBLE:View.GONE);
	 }
	
	 @Override
		public void onClick(View v) {
			
			// The camera page gets a fresh expense already in the EN_COURS state. The ACCUEIL
			// redirect ordinal is passed as an int, so it depends on the enum's declaration order.
			if (v == btnCameraCapture){
				Bundle bundle = new Bundle();

				Depense depense= new Depense();
				depense.setEtat(Depense.ETAT_DEPENSE.EN_COURS);

				bundle.putInt("redirect",FraisCameraContent.REDIRECT.ACCUEIL.ordinal());
				bundle.putSerializable("depense", depense);

				goToPage(302,bundle);
			}else{
				if (v == btnAjtDepense){
					clicklayoutByModelListNote();
				}else{
					// Any other clicked view carrying a String tag is treated as a thumbnail; its
					// tag is the receipt file name.
					if(v.getTag() != null && v.getTag() instanceof String){
						
						showLoader();

						Bundle bundle = new Bundle();
						// The full image path is resolved from the file name by ConfigFrais.
						bundle.putString("pathFile", ConfigFrais.getCheminPiecesJointsImg(getActivity(), String.valueOf(v.getTag())).getPath());
						bundle.putString("fileName", String.valueOf(v.getTag()));
						
						// The rotation flag is true only for file names that start with "1-".
						bundle.putBoolean("isRotation", String.valueOf(v.getTag()).startsWith("1-"));

						goToPage(316,bundle);
					}
				}
			}
		}

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	        mOriginalContentView = inflate(inflater, container, R.layout.content_frais_home_ajt_dep);
	        
	        // The manager is fetched here and again inside setupContent; both times it is the same
	        // singleton.
	        managerDepense = ManagerDepense.getInstance();
	        
	        setupContent();
	        
	        hideKeyBoard();
	        
	        return mOriginalContentView;
	    }

	 @Override
	 public void onResume() {
			// The thumbnail row is rebuilt before the base class resume runs.
			initContent();

		super.onResume();
	 }

	@Override
	public void onSelectElement(int _position, Note _note,Object _extra) {
		Depense depense = new Depense();
		depense.setTitre(_note.getTitre());
		if(_extra != null)
					depense.setLienImage(String.valueOf(_extra));
		
		depense.beforeEtat = Categorie.OPTIONS.NORMAL;

		Bundle  bundleNote = new Bundle();
		bundleNote.putSerializable("depense", depense);
		bundleNote.putSerializable("beforDepense", null);
		goToPage(300,bundleNote);
		
	}

	@Override
	public void onStop() {

		super.onStop();
	}
}
