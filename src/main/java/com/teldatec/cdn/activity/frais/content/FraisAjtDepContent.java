/*
 * Shows one expense (Depense) so the user can create it or edit it, and stores the result. Each
 * field sits in a reusable zone view, and taps on those views open other pages, each given the
 * expense in a Bundle. onCreateView inflates the layout, restores depense from the arguments or
 * the saved state through setExtra, then setupContent looks up the views and wires the listeners.
 * onResume calls initContent, which refills every view from depense and so shows the expense as it
 * stands each time the screen is shown. Besides business data, depense carries screen state: the
 * scroll offset and the previous category option and amount mode, which decide whether a section
 * animates in. A new expense is saved by prepending it to the serialized list "FILE_DEPENSE"; an
 * existing one is handed to ManagerDepense.
 */
package com.teldatec.cdn.activity.frais.content;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.adapter.JustificatifsATraiterAdapter;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.content.listener.AjouterDepenseListener;
import com.teldatec.cdn.activity.content.listener.ModelFraisSelectionNotesListener;
import com.teldatec.cdn.activity.frais.ConfigFrais;
import com.teldatec.cdn.activity.frais.FonctionsNote;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.frais.ManagerDepense;
import com.teldatec.cdn.activity.frais.bean.Categorie;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.bean.Note;
import com.teldatec.cdn.activity.frais.bean.TVA;
import com.teldatec.cdn.activity.frais.views.FraisDescCommentaireView;
import com.teldatec.cdn.activity.frais.views.FraisDescTVAView;
import com.teldatec.cdn.activity.frais.views.FraisDescZoneView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The same instance is registered as the click listener of the buttons, the checked listener of
 * the checkboxes, the element listener of the zone views and the selection listener of the list
 * page, so every callback below works on the shared depense field.
 */
public class FraisAjtDepContent extends AContent implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AjouterDepenseListener, ModelFraisSelectionNotesListener{
	/**
	 * Recreated for each dialog; it serves both the duplication notice and the delete
	 * confirmation.
	 */
	AlertDialog.Builder alert;
	ScrollView scrolAjtDep;

	TextView txtTitre;
	Button btnSaveDepense,btnRetour, btnSaveDepense_dep,btnDupliquer_dep,btnSupprimer_dep;
	
	Button boutonSelectionJustifTraiter,boutonJustifPrendrePhoto;
	LinearLayout layoutKilometrage;
	LinearLayout layoutTransport,layoutAjtJustificatif,layoutMontantDetails;
	JustificatifsATraiterAdapter adapter;
	
	LinearLayout imgViewPictures;
	
	FraisDescZoneView layoutTitre,
						layoutDateDep,
						layoutMontantTTC,
						layoutMontantCharge,
						layoutMontantRembourse,
						layoutCategorieDep,
						layoutRefacturationClient,
						layoutClient,
						layoutProjet,
						layoutTransportDepart,
						layoutTransportArrive,
						layoutTransportKilometrage,
						layoutTransportKilometrageIndemnites,
						layoutTransportAllerRetour;

	FraisDescTVAView layoutTVAARembourser;

	FraisDescCommentaireView layoutCommentaires;
	
	View mOriginalContentView;
	
    /**
     * depense is the expense shown and edited. beforDepense stays null except after Dupliquer,
     * when it holds a clone taken at that moment so that Retour can bring the edit mode back.
     */
    private Depense depense,beforDepense;
    
    /**
     * Keeps the width and grows the height from 0 to full over 100 ms; it is played on a section
     * only when that section has just become visible.
     */
    ScaleAnimation animation;


	/**
	 * Sends the expense and its current category title to page 318; the title is an empty string
	 * when there is no category or the category has no title.
	 */
	private void clickLayoutCategorie() {
		Bundle b = new Bundle();
		b.putSerializable("depense", depense);
		b.putString("titreActive", (depense.getCategorie()!=null && depense.getCategorie().getTitre()!=null)?depense.getCategorie().getTitre():"");
		goToPage(318,b);
	}

	/**
	 * layoutshow travels as its ordinal under "idLayout" and comes back unchanged as the idLayout
	 * of onSelectElement, which maps it back with values(). fileName names the stored list to
	 * choose from, and titreActive is the value currently set.
	 */
	private void clicklayoutByModelListNote(ModelFraisSelectionNotesContent.myLayoutCurrent layoutshow,String filename,String titre,String desc,String descliste,boolean isAfficheCorbeil,String titreActive){
		Bundle b=new Bundle();
		b.putString("fileName",filename);
		b.putString("titreActive",titreActive);
		b.putString("titre",titre);
		b.putString("descList",desc);
		b.putString("descAjt",descliste);
		b.putInt("idLayout",layoutshow.ordinal());
		b.putBoolean("isAfficheCorbeil",isAfficheCorbeil);
		// The cast expects page 319 to be a ModelFraisSelectionNotesContent. The listener is
		// attached after navigation so that the chosen note reaches onSelectElement.
		ModelFraisSelectionNotesContent content =(ModelFraisSelectionNotesContent)goToPage(319,b);
		content.setListener(this);
	}

	/**
	 * Page 303 receives the whole expense so the comment can be edited there.
	 */
	private void clicklayoutCommentaires() {
		Bundle b=new Bundle();
		b.putSerializable("depense", depense);
		goToPage(303, b);
	}

	/**
	 * Both kilometre zones lead here, so distance and rate are edited on the same page, 311.
	 */
	private void clicklayoutTransportKilometrage() {
		Bundle b=new Bundle();
		b.putSerializable("depense", depense);
		goToPage(311, b);
	}
	/**
	 * Writes both expense fields into the given bundle, creating a bundle if it is null.
	 * onSaveInstanceState relies on the bundle being filled in place.
	 */
	private Bundle getExtra(Bundle savedInstanceState) {
		if(savedInstanceState== null)savedInstanceState= new Bundle();
		savedInstanceState.putSerializable("depense", depense);
		savedInstanceState.putSerializable("beforDepense", beforDepense);
		return savedInstanceState;
	}
	/**
	 * Rebuilds the whole display from depense. It uses the views found by setupContent, so it must
	 * run after onCreateView.
	 */
	private void initContent(){
		hideKeyBoard();
		animation=new ScaleAnimation(1.f, 1.f, 0, 1.0f);
		animation.setDuration(100);

		// Every callback is empty, so the listener has no effect on the animation.
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation arg0) {								
			}
			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

		// An expense opened for editing gets the save-changes, duplicate and delete buttons plus
		// the detail title; a new one gets only the plain save button and the add title.
		if(depense.isDepenseUpdate()){
			btnSaveDepense.setVisibility(View.GONE);
			btnSaveDepense_dep.setVisibility(View.VISIBLE);
			btnDupliquer_dep.setVisibility(View.VISIBLE);
			btnSupprimer_dep.setVisibility(View.VISIBLE);
			txtTitre.setText("Détail d'une dépense".toUpperCase());
		}else{
			btnSaveDepense.setVisibility(View.VISIBLE);
			btnSaveDepense_dep.setVisibility(View.GONE);
			btnDupliquer_dep.setVisibility(View.GONE);
			btnSupprimer_dep.setVisibility(View.GONE);
			txtTitre.setText("Ajouter une dépense".toUpperCase());
		}
		// The proof panel starts collapsed on each display; tapping the picture toggles it.
		layoutAjtJustificatif.setVisibility(View.GONE);
		layoutTitre.style(FraisDescZoneView.styleZoneText.IMG_TITRE_VALUE);
		layoutTitre.setListener(this);
		layoutTitre.setTitre("Note de frais");
		layoutTitre.setValue(depense.getTitre());
		// The thumbnail is drawn only when the image link is non-empty and its thumbnail file
		// exists. A failure is logged and the picture area keeps whatever it held before.
		if(depense.getLienImage()!=null && depense.getLienImage().length()>0 && ConfigFrais.getCheminPiecesJointsMiniature(getActivity(), depense.getLienImage()).exists()){
			try {
				// The 87 by 84 dp box is converted to pixels before the thumbnail view is built.
				View v=FonctionsNote.getAffMiniature(depense.getLienImage(),FonctionsNote.dpToPx(87),FonctionsNote.dpToPx(84));
				v.setDrawingCacheEnabled(false);
				imgViewPictures.removeAllViews();
				imgViewPictures.setBackgroundColor(Color.WHITE);
				imgViewPictures.addView(v);
			} catch (Exception e) {
				TeldatecLog.w(e);
			}
		}
		layoutDateDep.setListener(this);
		layoutDateDep.styleLayout(FraisDescZoneView.styleZoneLayout.LAYOUT_COURT);
		layoutDateDep.setTitre("Date de la dépense");
		// With a date, the zone shows "Dépense du" and the date as two-digit day, two-digit month
		// and four-digit year. Without one, it shows the calendar icon under the default title.
		if(depense.getDateDepense()!=null){
			layoutDateDep.style(FraisDescZoneView.styleZoneText.TITRE_VALUE);
			layoutDateDep.setTitre("Dépense du");

			layoutDateDep.setValue(DateFormat.format("dd/MM/yyyy", depense.getDateDepense()).toString());
		}else{
			layoutDateDep.setImgZoneValue(R.drawable.calendrier);
			layoutDateDep.style(FraisDescZoneView.styleZoneText.TITRE_IMG);
		}
		layoutCategorieDep.setListener(this);
		layoutCategorieDep.styleLayout(FraisDescZoneView.styleZoneLayout.LAYOUT_COURT);
		// A category with a title is shown as its icon and value; otherwise only the prompt title
		// appears.
		if(depense.getCategorie()!=null && depense.getCategorie().getTitre()!=null){
			layoutCategorieDep.style(FraisDescZoneView.styleZoneText.IMG_VALUE);
			layoutCategorieDep.setNoteTypeImgValue(depense.getCategorie());
		}else{
			layoutCategorieDep.style(FraisDescZoneView.styleZoneText.TITRE_VALUE);
			layoutCategorieDep.setTitre("Catégorie de la dépense");
		}
			layoutMontantTTC.style(FraisDescZoneView.styleZoneText.TITRE_VALUE);
			layoutMontantTTC.setListener(this);
			layoutMontantTTC.setTitre("Montant (TTC)");
			// The amount is shown only when the total is above zero. The refund and personal-share
			// rows appear only when the charge is also above zero. Example: total 50 with charge
			// 10 shows both rows and, if the last display was NORMAL, animates them in, then
			// records DETAIL so the next resume does not animate again. A total of 0 leaves
			// beforeStateMontant as it was.
			if(depense.getTotal()>0.d){
				layoutMontantTTC.setValue(FonctionsNote.getAfficheDevise(depense.getTotal()));
				if(depense.getCharge()>0.d){
					layoutMontantRembourse.style(FraisDescZoneView.styleZoneText.TITRE_VALUE);
					layoutMontantRembourse.setListener(this);
					layoutMontantRembourse.setTitre("Montant à rembourser (TTC)");
					layoutMontantRembourse.setValue(FonctionsNote.getAfficheDevise(depense.getRembourse()));
					
					layoutMontantCharge.style(FraisDescZoneView.styleZoneText.TITRE_VALUE);
					layoutMontantCharge.setListener(this);
					layoutMontantCharge.setTitre("Montant à ma charge (TTC)");
					layoutMontantCharge.setValue(FonctionsNote.getAfficheDevise(depense.getCharge()));
					
					layoutMontantDetails.setVisibility(View.VISIBLE);
					if(depense.beforeStateMontant == Depense.OPTION_MONTANT.NORMAL){
						layoutMontantDetails.startAnimation(animation);
					}
					depense.beforeStateMontant = Depense.OPTION_MONTANT.DETAIL;
				}else{
					depense.beforeStateMontant = Depense.OPTION_MONTANT.NORMAL;
				}
			}
		
		layoutTVAARembourser.setListener(this);
		layoutTVAARembourser.setTitre("TVA à rembourser");

		// Builds two parallel newline-separated strings, one line per TVA entry, so each rate
		// title lines up with its amount. Two entries give two lines in each string. A stored
		// amount such as "12,50" has its comma replaced by a dot before parsing, giving 12.5.
		if(depense.getTvaList()!=null && depense.getTvaList().size()>0){
			String titretva="",montantTva="";
			for (TVA tva : depense.getTvaList()) {
				if(titretva.length()>0){
					titretva+="\n";
					montantTva+="\n";
				}
				titretva+="TVA à rembourser ("+FonctionsNote.getDecimalToString(tva.taux)+"%)";
				montantTva+=FonctionsNote.getAfficheDevise(Double.valueOf(tva.montantTva.replace(",",".")));
			}
			layoutTVAARembourser.setTitre(titretva);
			layoutTVAARembourser.setValue(montantTva);
		}
		layoutClient.style(FraisDescZoneView.styleZoneText.TITRE_VALUE);
		layoutClient.setTitre("Client");
		
		
		// The re-invoicing checkbox appears only when a client or a project is set. Its tag is the
		// zone view so that onCheckedChanged can tell it apart from the round-trip checkbox. The
		// stored value is applied before the listener is attached.
		if(depense.getClient()!=null || depense.getProjet()!=null){
			layoutRefacturationClient.style(FraisDescZoneView.styleZoneText.TITRE_CHECKBOX);
			layoutRefacturationClient.setTitre("Refacturation Client");
			layoutRefacturationClient.setVisibility(View.VISIBLE);
			layoutRefacturationClient.checkBoxZoneValue().setTag(layoutRefacturationClient);
			layoutRefacturationClient.checkBoxZoneValue().setChecked(depense.isRefacturationClient());
			layoutRefacturationClient.checkBoxZoneValue().setOnCheckedChangeListener(this);}
		
		// A missing client is displayed as an empty string; the project below follows the same
		// rule.
		layoutClient.setValue(depense.getClient()!=null?depense.getClient():"");
		layoutClient.setListener(this);


		layoutProjet.style(FraisDescZoneView.styleZoneText.TITRE_VALUE);
		layoutProjet.setTitre("Projet");
		layoutProjet.setValue(depense.getProjet()!=null?depense.getProjet():"");
		layoutProjet.setListener(this);

		// The comment view receives this as its listener together with the current comment text.
		layoutCommentaires.setListener(this,depense.getCommentaire());;

		// The departure, arrival and round-trip zones get their values and listeners only for a
		// TRANSPORT category, so their taps always find a category.
		if(depense.getCategorie()!=null && depense.getCategorie().getOptions()==Categorie.OPTIONS.TRANSPORT){
			Categorie data=depense.getCategorie();

			layoutTransportDepart.style(FraisDescZoneView.styleZoneText.TITRE_VALUE);
			layoutTransportDepart.setTitre("Départ");
			if(data.getTransportDepart()!=null)layoutTransportDepart.setValue(data.getTransportDepart());
			layoutTransportDepart.setListener(this);
			
			layoutTransportArrive.style(FraisDescZoneView.styleZoneText.TITRE_VALUE);
			layoutTransportArrive.setTitre("Arrivée");
			if(data.getTransportArrivee()!=null)layoutTransportArrive.setValue(data.getTransportArrivee());
			layoutTransportArrive.setListener(this);
			
			layoutTransportAllerRetour.style(FraisDescZoneView.styleZoneText.TITRE_CHECKBOX);
			layoutTransportAllerRetour.setTitre("Aller / retour");
			layoutTransportAllerRetour.checkBoxZoneValue().setTag(layoutTransportAllerRetour);
			layoutTransportAllerRetour.checkBoxZoneValue().setChecked(depense.getCategorie().isAllerRetour());
			layoutTransportAllerRetour.checkBoxZoneValue().setOnCheckedChangeListener(this);

			layoutTransport.setVisibility(View.VISIBLE);
			// Animates only when the category option has just changed to TRANSPORT since the last
			// display, not on every resume.
			if(depense.beforeEtat != Categorie.OPTIONS.TRANSPORT)layoutTransport.startAnimation(animation);
		}
		
		// The kilometre zones are filled only for a KILOMETRAGE category. A null distance shows as
		// an empty string; otherwise the value is followed by " Km".
		if(depense.getCategorie()!=null && depense.getCategorie().getOptions()==Categorie.OPTIONS.KILOMETRAGE){
			Categorie data = depense.getCategorie();

			layoutTransportKilometrage.style(FraisDescZoneView.styleZoneText.TITRE_VALUE);
			layoutTransportKilometrage.setTitre("Kilomètres");
			layoutTransportKilometrage.setValue(data.getKilometrage()!=null?FonctionsNote.getAfficheDecimal(data.getKilometrage())+" Km":"");
			layoutTransportKilometrage.setListener(this);

			layoutTransportKilometrageIndemnites.style(FraisDescZoneView.styleZoneText.TITRE_VALUE);
			layoutTransportKilometrageIndemnites.setTitre("Indemnités Kilométrique");
			// The rate gets the " € / Km" suffix only when it is non-null and non-empty; otherwise
			// the zone stays blank.
			layoutTransportKilometrageIndemnites.setValue(data.getKilometrageIndemnites()!=null && data.getKilometrageIndemnites().length()!=0?FonctionsNote.getAfficheDecimal(data.getKilometrageIndemnites())+" € / Km":"");
			layoutTransportKilometrageIndemnites.setListener(this);

			layoutKilometrage.setVisibility(View.VISIBLE);
			if(depense.beforeEtat != Categorie.OPTIONS.KILOMETRAGE)layoutKilometrage.startAnimation(animation);
		}
		
		// Records the option just displayed so the next call can tell whether a section is newly
		// shown. Without a category the previous value is kept.
		if(depense.getCategorie()!=null){
			depense.beforeEtat = depense.getCategorie().getOptions();
		}
		
		// The scroll is posted so that it runs after layout, when the content height is known. The
		// offset was saved into depense before leaving for another page.
		scrolAjtDep.post(new Runnable() {
			@Override
			public void run() {
				scrolAjtDep.scrollTo(0, depense.scrolAjtDep);
			}
		});
	}

	/**
	 * Replaces depense only when the bundle holds a "depense" entry. beforDepense is replaced only
	 * when present, so a missing entry keeps the current value.
	 */
	private void setExtra(Bundle savedInstanceState) {
		if(savedInstanceState != null && savedInstanceState.get("depense")!=null){
			depense = (Depense)savedInstanceState.getSerializable("depense");
			if(savedInstanceState.get("beforDepense")!=null)beforDepense = (Depense)savedInstanceState.getSerializable("beforDepense");
		}
	}
	
	/**
	 * Creates an empty Depense when nothing was restored, so initContent always has an expense to
	 * read. It then looks up every view and registers the click listeners once per inflated
	 * layout.
	 */
	private void setupContent(){		
		if(depense==null)
			depense = new Depense();

		managerDepense=ManagerDepense.getInstance();
		txtTitre = (TextView) mOriginalContentView.findViewById(R.id.txtTitre);
		layoutTitre = (FraisDescZoneView) mOriginalContentView.findViewById(R.id.layoutTitre);
		layoutDateDep = (FraisDescZoneView) mOriginalContentView.findViewById(R.id.layoutDateDep);
		layoutCategorieDep = (FraisDescZoneView) mOriginalContentView.findViewById(R.id.layoutCategorieDep);
		layoutMontantTTC = (FraisDescZoneView) mOriginalContentView.findViewById(R.id.layoutMontantTTC);
		layoutTVAARembourser = (FraisDescTVAView) mOriginalContentView.findViewById(R.id.layoutTVAARembourser);
		layoutClient = (FraisDescZoneView) mOriginalContentView.findViewById(R.id.layoutClient);
		layoutProjet = (FraisDescZoneView) mOriginalContentView.findViewById(R.id.layoutProjet);
		layoutRefacturationClient = (FraisDescZoneView) mOriginalContentView.findViewById(R.id.layoutRefacturationClient);
		layoutCommentaires = (FraisDescCommentaireView) mOriginalContentView.findViewById(R.id.layoutCommentaires);

		layoutTransport = (LinearLayout) mOriginalContentView.findViewById(R.id.layoutTransport);
		layoutTransportDepart = (FraisDescZoneView) mOriginalContentView.findViewById(R.id.layoutTransportDepart);
		layoutTransportArrive = (FraisDescZoneView) mOriginalContentView.findViewById(R.id.layoutTransportArrive);
		layoutTransportAllerRetour = (FraisDescZoneView) mOriginalContentView.findViewById(R.id.layoutTransportAllerRetour);

		layoutKilometrage = (LinearLayout) mOriginalContentView.findViewById(R.id.layoutKilometrage);
		layoutTransportKilometrage = (FraisDescZoneView) mOriginalContentView.findViewById(R.id.layoutTransportKilometrage);
		layoutTransportKilometrageIndemnites = (FraisDescZoneView) mOriginalContentView.findViewById(R.id.layoutTransportKilometrageIndemnites);

		layoutAjtJustificatif = (LinearLayout) mOriginalContentView.findViewById(R.id.layoutAjtJustificatif);
		
		btnSaveDepense = (Button) mOriginalContentView.findViewById(R.id.btnSaveDepense);
		btnSaveDepense.setOnClickListener(this);
		btnRetour = (Button) mOriginalContentView.findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(this);
		btnSaveDepense_dep = (Button) mOriginalContentView.findViewById(R.id.btnSaveDepense_dep);
		btnSaveDepense_dep.setOnClickListener(this);
		btnDupliquer_dep = (Button) mOriginalContentView.findViewById(R.id.btnDupliquer_dep);
		btnDupliquer_dep.setOnClickListener(this);
		btnSupprimer_dep = (Button) mOriginalContentView.findViewById(R.id.btnSupprimer_dep);
		btnSupprimer_dep.setOnClickListener(this);

		imgViewPictures = (LinearLayout) mOriginalContentView.findViewById(R.id.imgViewPictures);
		imgViewPictures.setOnClickListener(this);
		
		layoutMontantDetails = (LinearLayout) mOriginalContentView.findViewById(R.id.layoutMontantDetails);
		layoutMontantRembourse = (FraisDescZoneView) mOriginalContentView.findViewById(R.id.layoutMontantRembourse);
		layoutMontantCharge = (FraisDescZoneView) mOriginalContentView.findViewById(R.id.layoutMontantCharge);
		boutonJustifPrendrePhoto = (Button) mOriginalContentView.findViewById(R.id.boutonJustifPrendrePhoto);
		boutonJustifPrendrePhoto.setOnClickListener(this);
		boutonSelectionJustifTraiter = (Button) mOriginalContentView.findViewById(R.id.boutonSelectionJustifTraiter);
		boutonSelectionJustifTraiter.setOnClickListener(this);
		scrolAjtDep = (ScrollView) mOriginalContentView.findViewById(R.id.scrolAjtDep);
	}

	/**
	 * The TVA view reports taps here; page 315 receives the expense.
	 */
	@Override
	public void OnClickTVA() {
		Bundle b = new Bundle();
		b.putSerializable("depense", depense);
		goToPage(315, b);
	}
	
	/**
	 * The source is recognised by tag identity. A tag that is neither checkbox's zone view is
	 * ignored, and the change is written straight into depense.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.getTag() !=null && buttonView.getTag() instanceof FraisDescZoneView){
			if(buttonView.getTag()== layoutTransportAllerRetour){
				depense.getCategorie().setAllerRetour(isChecked);
			}
			else if(buttonView.getTag() ==layoutRefacturationClient){
				depense.setRefacturationClient(isChecked);
			}
		}
	}

	@Override
	public void onClick(View v){
		// Loads the stored list, starting an empty one when nothing is stored. It stamps the
		// creation date, clears the update flag and defaults the state to EN_COURS. It inserts the
		// expense at index 0 so the newest comes first, records its title, writes the list back
		// and refreshes the manager. It then rebuilds the history with pages 308 and 313 before
		// opening page 305 for this title and state.
		if(v == btnSaveDepense){
			showLoader();
			ImportExportData ime =new ImportExportData(getActivity());			
			Object liste = ime.importDataSerialisable("FILE_DEPENSE");
			List<Depense> listDep;
			if(liste == null){
				listDep = new ArrayList<Depense>();
			}
			else {
				// The stored object is read as a List of Depense, which is what the export below
				// writes.
				listDep = (List<Depense>)liste;
			}
			depense.setDateCreation(new Date());
			depense.setIsdepenseUpdate(false);
			// The state must be set here because its ordinal is read for the history and
			// navigation bundles below.
			if(depense.getEtat()==null)depense.setEtat(Depense.ETAT_DEPENSE.EN_COURS);
			listDep.add(0,depense);
			managerDepense.getListTitresAddTitre(depense.getTitre(),depense.getEtat());

			TeldatecLog.i("CDN", "nbr depenses enregistrer :"+ listDep.size());
			ime.exportDataSerialisable((Serializable)listDep, "FILE_DEPENSE");
			

			managerDepense.actualiseListDepense();
			
			removeHistoryToHome();
			MainActivity.currentContext.AddHistory(308,null);
			 
			Bundle b = new Bundle();
			b.putInt("typeDepenseCurrent",depense.getEtat().ordinal());
			MainActivity.currentContext.AddHistory(313,b);
			
			Bundle btitre = new Bundle();
			btitre.putString("titreDepenseCurrent", depense.getTitre());
			btitre.putInt("typeDepenseCurrent",depense.getEtat().ordinal());
			goToPage(305, btitre);
		}
		else if(v == btnDupliquer_dep){
			btnSaveDepense.setVisibility(View.VISIBLE);
			btnSaveDepense_dep.setVisibility(View.GONE);
			btnDupliquer_dep.setVisibility(View.GONE);
			btnSupprimer_dep.setVisibility(View.GONE);
			txtTitre.setText("Ajouter une dépense".toUpperCase());
			depense.setIsdepenseUpdate(false);
			try {
				beforDepense = depense.clone();
			} catch (CloneNotSupportedException e) {
				TeldatecLog.w(e);
			}
			alert = new AlertDialog.Builder(getActivity());
			alert.setMessage("Pour valider la duplication et les éventuelles modifications apportées, cliquez sur Enregistrer.");
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			});
			alert.show();
		}
		else if(v == btnSaveDepense_dep){
			depense.setIsdepenseUpdate(false);
			managerDepense.getChangeDepense(depense);
			managerDepense.getListTitresAddTitre(depense.getTitre(),depense.getEtat());
			FraisDetailListNotesDeFraisContent.titreDepenseCurrent=depense.getTitre();
			FraisDetailListNotesDeFraisContent.typeDepenseCurrent=depense.getEtat();
			closeContent();
		}
		else if(v == btnSupprimer_dep){
			alert = new AlertDialog.Builder(getActivity());
			alert.setMessage("Vous êtes sur le point de supprimer cette dépense. Souhaitez-vous continuer ?");
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					managerDepense.getDeleteDepense(depense);
					closeContent();
				}

			});
			alert.setNegativeButton("Annuler",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			alert.show();
		}
		else if(v == btnRetour){
			if(beforDepense != null){
				removeFromStack();
				try {
					depense = beforDepense.clone();
				} catch (CloneNotSupportedException e) {
					TeldatecLog.w(e);
					depense=beforDepense;
				}
				depense.setIsdepenseUpdate(true);
				beforDepense=null;
				goToPage(300, null);
			}else{
				depense.setIsdepenseUpdate(false);
				closeContent();
			}
		}
		else if(v == imgViewPictures){			
			if(layoutAjtJustificatif.getVisibility()==View.VISIBLE)layoutAjtJustificatif.setVisibility(View.GONE);
			else layoutAjtJustificatif.setVisibility(View.VISIBLE);
		}
		else if(v == boutonJustifPrendrePhoto){
			Bundle b = new Bundle();
			b.putInt("redirect", FraisCameraContent.REDIRECT.AJT_DEPENSE.ordinal());
			b.putSerializable("depense", depense);
			goToPage(302, b);
		}
		else if(v == boutonSelectionJustifTraiter){
			Bundle b = new Bundle();
			b.putSerializable("depense", depense);
			goToPage(312, b);
		}
	}
	/**
	 * The scroll offset is saved first so initContent can return to the same place.
	 */
	@Override
	public void onClickCommentaire() {
		depense.scrolAjtDep = scrolAjtDep.getScrollY();
		clicklayoutCommentaires();
	}

	/**
	 * Saves the scroll offset, then dispatches by view identity. The title list is opened with its
	 * trash option off; the place, client and project lists are opened with it on. Each list call
	 * also passes the value currently set for that field.
	 */
	@Override
	public void onClickElement(FraisDescZoneView v) {		
		depense.scrolAjtDep = scrolAjtDep.getScrollY();
		if(v == layoutTitre)clicklayoutByModelListNote(ModelFraisSelectionNotesContent.myLayoutCurrent.LAYOUT_TITRE, "FILE_TITRE", "Ajouter une dépense", "Sélection d'une note en cours", "Ajout d'une nouvelle note ",false,depense.getTitre());
		else if(v == layoutCategorieDep)clickLayoutCategorie(); 
		else if(v == layoutTransportDepart)clicklayoutByModelListNote(ModelFraisSelectionNotesContent.myLayoutCurrent.LAYOUT_TRANSPORT_DEPART, "FILE_LIEUX", "Départ", "Sélection d'un lieu dans ma liste", "Ajout d'un nouveau lieu",true,depense.getCategorie().getTransportDepart());
		else if(v == layoutTransportArrive)clicklayoutByModelListNote(ModelFraisSelectionNotesContent.myLayoutCurrent.LAYOUT_TRANSPORT_ARRIVE, "FILE_LIEUX", "Arrivée", "Sélection d'un lieu dans ma liste", "Ajout d'un nouveau lieu",true,depense.getCategorie().getTransportArrivee());
		else if(v == layoutTransportKilometrage ||v== layoutTransportKilometrageIndemnites)clicklayoutTransportKilometrage();
		else if(v == layoutClient)clicklayoutByModelListNote(ModelFraisSelectionNotesContent.myLayoutCurrent.LAYOUT_CLIENT, "FILE_CLIENTS", "Client", "Sélection d'un client dans ma liste", "Ajout d'un nouveau client",true,depense.getClient());
		else if(v == layoutProjet)clicklayoutByModelListNote(ModelFraisSelectionNotesContent.myLayoutCurrent.LAYOUT_PROJET, "FILE_PROJET", "Projet", "Sélection d'un projet dans ma liste", "Ajout d'un nouveau projet",true,depense.getProjet());
		else if(v == layoutDateDep){
			Bundle b = new Bundle();
			b.putSerializable("depense", depense);
			goToPage(301, b);
		}
		else if(v == layoutMontantTTC || v == layoutMontantRembourse || v == layoutMontantCharge){
			Bundle b = new Bundle();
			b.putSerializable("depense", depense);
			goToPage(314, b);
		}
	}

	/**
	 * Arguments that carry a depense take priority over the saved state. setupContent runs after
	 * the restore so it only creates a blank expense when neither source supplied one.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {		
		mOriginalContentView = inflate(inflater, container, R.layout.content_frais_ajt_dep);

		if(getArguments()!= null && getArguments().get("depense")!= null){
			setExtra(getArguments());
		}
		else{
			setExtra(savedInstanceState);
		}

		setupContent();


		return mOriginalContentView ;
	}

	/**
	 * The display is refilled before the parent resume runs.
	 */
	@Override
	public void onResume() {
		initContent();
		super.onResume();
	}
	/**
	 * The expense and the duplication copy are written into the bundle before the parent saves its
	 * own state.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		getExtra(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}



	/**
	 * Updates only depense; the views are refilled by initContent. idLayout must be a valid
	 * ordinal, as sent by clicklayoutByModelListNote, or values()[idLayout] throws. The chosen
	 * note's title goes into the field of the matching layout, and any other layout value is
	 * ignored.
	 */
	@Override
	public void onSelectElement(int idLayout,Note note,Object viewClicked) {
		depense.scrolAjtDep = scrolAjtDep.getScrollY();
		ModelFraisSelectionNotesContent.myLayoutCurrent layout = ModelFraisSelectionNotesContent.myLayoutCurrent.values()[idLayout];
		switch (layout) {
		case LAYOUT_TRANSPORT_DEPART:
			depense.getCategorie().setTransportDepart(note.getTitre());
			break;
		case LAYOUT_TRANSPORT_ARRIVE:
			depense.getCategorie().setTransportArrivee(note.getTitre());
			break;
		case LAYOUT_TITRE:
			depense.setTitre(note.getTitre());
			break;
		case LAYOUT_PROJET:
			depense.setProjet(note.getTitre());
			break;
		case LAYOUT_CLIENT:
			depense.setClient(note.getTitre());
			break;
		default:
			break;
		}
		
	}
}
