/*
 * Android screen listing expense notes for one status, stored in the static typeDepenseCurrent,
 * with one row per note title. onCreateView restores the status and then calls setupContent to
 * bind views and refresh ManagerDepense. It then calls initContent, which groups that status's
 * expenses by title into myMapListFinal and fills the adapter with one DepenseNotesDetail per
 * title. Checking rows enables the Modify, Send and Delete buttons. Those actions expand the
 * checked titles back into Depense objects through myMapListFinal, then persist a rewritten list
 * with ConfigFrais.setListDepenses or export the expenses as CSV or PDF by mail.
 */
package com.teldatec.cdn.activity.frais.content;

import com.flurry.android.FlurryAgent;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.adapter.FraisListNotesAdapter;
import com.teldatec.cdn.activity.adapter.listener.FraisListNotesAdapterListener;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.frais.ConfigFrais;
import com.teldatec.cdn.activity.frais.FonctionsNote;
import com.teldatec.cdn.activity.frais.ManagerDepense;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.bean.Depense.ETAT_DEPENSE;
import com.teldatec.cdn.activity.frais.bean.DepenseNotesDetail;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.models.PermissionInfo;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.utils.PermissionsUtil;
import com.ixrito.composer.coreapi.views.utils.FontUtils;


import rx.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Serves as its own click listener and adapter listener; onClick tells the source apart by
 * comparing the view reference with each field.
 */
public class FraisListNotesDeFraisContent extends AContent implements View.OnClickListener, FraisListNotesAdapterListener
{

	// VARIABLES
	Button btnEnvoiPDF, btnEnvoiCSV, btnEnvoyer, btnModifier, btnSupprimer;
	ImageButton btnRetour;
	/**
	 * Maps each title to its expenses in the current status; built in initContent and read by
	 * updateListDepenses and shareNote, which match keys case-insensitively.
	 */
	Map<String, List<Depense>> myMapListFinal;
	FraisListNotesAdapter adapter;
	LinearLayout layoutModifierStatut, layoutEnvoyer;
	TextView txtViewMessage, txtTitre;
	ListView listNotes;
	/**
	 * Static, so the value is shared by every instance; it travels through bundles as an ordinal
	 * under the key "typeDepenseCurrent".
	 */
	public static ETAT_DEPENSE typeDepenseCurrent;
	View mOriginalContentView;
	//
	RelativeLayout layoutEnCours, layoutEnvoyee, layoutRefusee, layoutRemboursee;

	/***************************************************************************************************
	 * Create the screen
	 ***************************************************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Must run first, since every findViewById in setupContent searches this view.
		mOriginalContentView = this.inflate(inflater, container, R.layout.content_frais_list_notes_de_frais);
		hideBackground();

		setExtra(getArguments());
		// Applied after the arguments, so a saved state overrides the status the screen was opened
		// with.
		setExtra(savedInstanceState);

		setupContent();
		initContent();

		FontUtils.applyCustomFont(mOriginalContentView, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));

		return mOriginalContentView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Stores the current status before the superclass saves its own state.
		getExtra(outState);
		super.onSaveInstanceState(outState);
	}

	/*************************************************************************************
	 * Gestion des Extras
	 *************************************************************************************/
	private void setExtra(Bundle extra)
	{
		if (extra == null)
		{
			return;
		}

		// The key check leaves the current status unchanged when the bundle does not carry one.
		if (extra.get("typeDepenseCurrent") != null)
		{
			// The int is used as an index into values(), so it only round-trips while the enum
			// keeps its order; an out-of-range value throws ArrayIndexOutOfBoundsException.
			this.typeDepenseCurrent = ETAT_DEPENSE.values()[extra.getInt("typeDepenseCurrent")];
		}
	}

	private Bundle getExtra(Bundle extra)
	{
		if (extra == null)
		{
			extra = new Bundle();
		}
		// Needs typeDepenseCurrent to be non-null; the ordinal written here is what setExtra and
		// the detail page read back.
		extra.putInt("typeDepenseCurrent", typeDepenseCurrent.ordinal());
		return extra;
	}

	/*************************************************************************************
	 * Affiche ou non un message si aucun disponible
	 *************************************************************************************/
	private void AfficheMessageListVide()
	{
		// Clears the text first, so a non-empty list shows no message.
		txtViewMessage.setText("");

		// A message appears only when the adapter exists and has no rows; a NULL status matches no
		// case and leaves the text blank.
		if (adapter != null && adapter.getCount() == 0)
		{
			switch (typeDepenseCurrent)
			{
				case EN_COURS:
					txtViewMessage.setText("Aucune note en cours de saisie.");
					break;
				case ENVOYEE:
					txtViewMessage.setText("Aucune note au statut envoyée.");
					break;
				case REFUSEE:
					txtViewMessage.setText("Aucune note au statut refusée.");
					break;
				case REMBOURSEE:
					txtViewMessage.setText("Aucune note au statut remboursée.");
					break;
			}
		}
	}

	/*************************************************************************************
	 * On prépare la page
	 *************************************************************************************/
	private void setupContent()
	{
		// Refreshes the manager's caches before initContent queries getListDepenseByEtat.
		managerDepense = ManagerDepense.getInstance();
		managerDepense.actualiseListDepense(); 
		managerDepense.actualiseListTitres();
		
		layoutModifierStatut = (LinearLayout) mOriginalContentView.findViewById(R.id.layoutModifierStatut);
		layoutEnvoyer = (LinearLayout) mOriginalContentView.findViewById(R.id.layoutEnvoyerNote);

		this.layoutEnCours = (RelativeLayout) mOriginalContentView.findViewById(R.id.layoutEnCours);
		// Every status tile gets this listener; initContent later removes it from the tile of the
		// current status, so choosing the status already shown does nothing.
		this.layoutEnCours.setOnClickListener(this);
		this.layoutEnvoyee = (RelativeLayout) mOriginalContentView.findViewById(R.id.layoutEnvoyee);
		this.layoutEnvoyee.setOnClickListener(this);
		this.layoutRemboursee = (RelativeLayout) mOriginalContentView.findViewById(R.id.layoutRemboursee);
		this.layoutRemboursee.setOnClickListener(this);
		this.layoutRefusee = (RelativeLayout) mOriginalContentView.findViewById(R.id.layoutRefusee);
		this.layoutRefusee.setOnClickListener(this);

		this.btnEnvoiCSV = (Button) mOriginalContentView.findViewById(R.id.btnEnvoiCSV);
		this.btnEnvoiCSV.setOnClickListener(this);
		this.btnEnvoiPDF = (Button) mOriginalContentView.findViewById(R.id.btnEnvoiPDF);
		this.btnEnvoiPDF.setOnClickListener(this);

		txtTitre = (TextView) mOriginalContentView.findViewById(R.id.txtTitre);
		listNotes = (ListView) mOriginalContentView.findViewById(R.id.listNotes);

		txtViewMessage = (TextView) mOriginalContentView.findViewById(R.id.txtViewMessage);
		// Modify, Send and Delete are not wired here; onClickCheckbox attaches the listener once
		// at least one row is checked.
		this.btnModifier = (Button) mOriginalContentView.findViewById(R.id.btnModifier);
		this.btnEnvoyer = (Button) mOriginalContentView.findViewById(R.id.btnEnvoyer);
		this.btnSupprimer = (Button) mOriginalContentView.findViewById(R.id.btnSupprimer);
		this.btnRetour = (ImageButton) mOriginalContentView.findViewById(R.id.btnRetour);
		this.btnRetour.setOnClickListener(this);
	}

	/*************************************************************************************
	 * On initialise la page
	 *************************************************************************************/
	private void initContent()
	{
		// On initialise la page
		layoutModifierStatut.setVisibility(View.GONE);

		// On crée l'adapter
		adapter = new FraisListNotesAdapter(getActivity(), R.id.listNotes, typeDepenseCurrent);

		// On récupère le statut actuel
		if (typeDepenseCurrent == ETAT_DEPENSE.NULL)
		{
			// A NULL status falls back to EN_COURS, so the switch and the expense query below use
			// EN_COURS; the adapter above was built before this replacement.
			typeDepenseCurrent = ETAT_DEPENSE.EN_COURS;
		}

		// Highlights the tile of the current status in black, uses a distinct background for it
		// and sets the matching title.
		switch (typeDepenseCurrent)
		{
			case EN_COURS:
				txtTitre.setText("Mes notes en cours de saisie".toUpperCase());
				changeColorDefaut(layoutEnCours, R.color.black);
				layoutEnCours.setOnClickListener(null);
				layoutEnCours.setBackgroundResource(R.drawable.selecteur_statut_multiple);
				break;
			case ENVOYEE:
				txtTitre.setText("Mes notes envoyées".toUpperCase());
				changeColorDefaut(layoutEnvoyee, R.color.black);
				layoutEnvoyee.setOnClickListener(null);
				layoutEnvoyee.setBackgroundResource(R.drawable.selecteur_statut_multiple);
				break;
			case REFUSEE:
				txtTitre.setText("Mes notes refusées".toUpperCase());
				changeColorDefaut(layoutRefusee, R.color.black);
				layoutRefusee.setOnClickListener(null);
				layoutRefusee.setBackgroundResource(R.drawable.selecteur_statut_multiple);
				break;
			case REMBOURSEE:
				txtTitre.setText("Mes notes remboursées".toUpperCase());
				changeColorDefaut(layoutRemboursee, R.color.black);
				layoutRemboursee.setOnClickListener(null);
				layoutRemboursee.setBackgroundResource(R.drawable.selecteur_statut_multiple);
				break;
		}

		// On change la LISTENER
		adapter.setListener(this);

		// On récupère la liste des categories
		myMapListFinal = new HashMap<String, List<Depense>>();
		// Groups by title. For example, notes titled Paris, Paris and Lyon give two keys: Paris
		// with two expenses and Lyon with one.
		for (Depense note : this.managerDepense.getListDepenseByEtat(typeDepenseCurrent))
		{
			List<Depense> dep = myMapListFinal.get(note.getTitre());
			if (dep == null)
			{
				dep = new ArrayList<Depense>();
			}
			// An expense whose state is NULL still creates its title key, but with no expense
			// added; such an empty list is what shareNote reports as showListEmpty.
			if (note.getEtat() != ETAT_DEPENSE.NULL)
			{
				dep.add(note);
			}
			myMapListFinal.put(note.getTitre(), dep);
		}

		// **********************************************************
		// Sur chaque categorie
		// **********************************************************
		for (Map.Entry<String, List<Depense>> entry : myMapListFinal.entrySet())
		{
			// On crée un nouvel élément Depense Note Detail pour l'adpater
			DepenseNotesDetail depenseSend = new DepenseNotesDetail();
			depenseSend.setTitreCategorie(entry.getKey());
			// The row count is the number of kept expenses, so it can be zero.
			depenseSend.setNbrDepense(entry.getValue().size());

			// Sur chaque frais
			for (Depense depenses : entry.getValue())
			{
				// The reimbursed amount of every expense is summed into the row.
				depenseSend.addRembourser(depenses.getRembourse());
				if (typeDepenseCurrent == ETAT_DEPENSE.REFUSEE)
				{
					// For refused notes the whole total counts as the user's charge. For example,
					// totals of 40 and 60 give a charge of 100.
					depenseSend.addMaCharge(depenses.getTotal());
				}
				else
				{
					// In other statuses only a strictly positive charge is added; zero or negative
					// charges are skipped.
					if (depenses.getCharge() > 0.00)
					{
						depenseSend.addMaCharge(depenses.getCharge());
					}
				}
			}

			// On ajoute à l'adapter
			adapter.add(depenseSend);
		}

		// On set l'adpater pour la listview
		this.listNotes.setAdapter(adapter);

		// On affiche le message de non disponibilité
		AfficheMessageListVide();

		// On réinitialise les boutons du menu
		btnModifier.setBackgroundResource(R.drawable.bouton_modifier_inactif);
		// Buttons start inactive; they get their look and listener back only through
		// onClickCheckbox.
		btnEnvoyer.setBackgroundResource(R.drawable.bouton_envoyer_inactif);
		btnSupprimer.setBackgroundResource(R.drawable.bouton_supprimer_inactif);
	}

	private void changeColorDefaut(ViewGroup group, int color)
	{
		// Without a group there is nothing to recolor.
		if (group == null) return;

		// Only direct TextView children are recolored; text nested deeper keeps its color.
		for (int i = 0; i < group.getChildCount(); i++)
		{
			View v = group.getChildAt(i);
			if (v instanceof TextView)
			{
				((TextView) v).setTextColor(group.getResources().getColor(color));
			}
		}
	}

	/*************************************************************************************
	 * On supprime de la liste principale les dépenses données
	 *************************************************************************************/
	private List<Depense> deleteElementList(List<Depense> listToDelete)
	{
		List<Depense> listDepenes = null, listFinal = null;

		// Reads the persisted expense list; the result replaces the stored list in
		// deleteListDepenses.
		listDepenes = ConfigFrais.getListDepenes(getActivity());
		if (listDepenes == null)
		{
			// With nothing stored, an empty list is returned, and the caller saves that empty
			// list.
			return new ArrayList<Depense>();
		}
		else
		{
			// On clone la liste
			listFinal = new ArrayList<Depense>();
			// Works on a copy so that removals do not disturb the loop over listDepenes, which
			// would throw ConcurrentModificationException.
			for (Depense d : listDepenes)
			{
				listFinal.add(d);
			}

			// On enlève les dépenses à supprimer
			for (Depense d1 : listDepenes)
			{
				for (Depense d2 : listToDelete)
				{
					// Matches by creation date rather than object identity, so every stored
					// expense sharing a creation date with a deleted one is removed.
					if (d1.getDateCreation().compareTo(d2.getDateCreation()) == 0)
					{
						// The indexOf check skips an element already removed, since several
						// entries of listToDelete can share its date.
						if (listFinal.indexOf(d1) != -1)
						{
							listFinal.remove(d1);
						}
					}
				}
			}
		}
		return listFinal;
	}

	/*************************************************************************************
	 * On supprime de manière globale les TITRES
	 *************************************************************************************/
	private void deleteListDepenses(List<DepenseNotesDetail> listChecked)
	{
		// Si aucune depense
		if (listChecked == null || listChecked.size() == 0)
		{
			// With nothing checked, neither storage nor the adapter changes.
			return;
		}

		// On récupère les éléments à supprimer
		List<Depense> listToDelete = new ArrayList<Depense>();
		for (DepenseNotesDetail cat : listChecked)
		{
			// Collects every expense of the title in the current status, then lets the manager
			// drop the title.
			listToDelete.addAll(this.managerDepense.getListDepenseByTitreAndEtat(cat.getTitreCategorie(), typeDepenseCurrent));
			this.managerDepense.getListTitresDeleteByTitre(cat.getTitreCategorie());
		}
		
		// On supprime de la liste global
		ConfigFrais.setListDepenses(getActivity(), deleteElementList(listToDelete));

		// On supprime de la liste depenseNoteSend
		for (DepenseNotesDetail cat : listChecked)
		{
			adapter.remove(cat);
		}
		// Reloads the manager cache from the list just saved, so later queries no longer see
		// deleted expenses.
		this.managerDepense.actualiseListDepense();

		// réinit menu
		initButtons();
		// Restores the buttons, hides the loader and refreshes the empty message for the shrunken
		// adapter.
		hideLoader();

		// On affiche le message de non disponibilité
		AfficheMessageListVide();
	}

	/*************************************************************************************
	 * Update une liste de note
	 *************************************************************************************/
	private List<Depense> updateEtatElementList(List<Depense> listToUpdate, ETAT_DEPENSE typeState)
	{
		List<Depense> listDepenes = null, listFinal = null;

		// Same copy-and-match-by-date scheme as deleteElementList, but matched expenses are kept
		// with a new state.
		listDepenes = ConfigFrais.getListDepenes(getActivity());
		if (listDepenes == null)
		{
			return new ArrayList<Depense>();
		}
		else
		{
			// On clone la liste
			listFinal = new ArrayList<Depense>();
			for (Depense d : listDepenes)
			{
				listFinal.add(d);
			}

			// On met à jour l'état des dépenses concernées
			for (Depense d1 : listDepenes)
			{
				for (Depense d2 : listToUpdate)
				{
					if (d1.getDateCreation().compareTo(d2.getDateCreation()) == 0)
					{
						if (listFinal.indexOf(d1) != -1)
						{
							// The expense is removed and appended after its state changes, so
							// updated expenses move to the end. For example, [A, B, C] with B
							// updated becomes [A, C, B].
							listFinal.remove(d1);
							d1.setEtat(typeState);
							listFinal.add(d1);
						}
					}
				}
			}
		}

		return listFinal;
	}

	private void updateListDepenses(ETAT_DEPENSE etat)
	{
		List<Depense> finalList;
		
		//On vérifie qu'il y a quelque chose dans l'adapter
		if(this.adapter != null && this.adapter.getCount() != 0)
		{
			
			finalList = new ArrayList<Depense>();
			
			// On récupère les éléments à mettre à jour
			List<DepenseNotesDetail> listChecked = this.adapter.getListChecked();
			
			for (DepenseNotesDetail noteDetail : listChecked)
			{
				for (Map.Entry<String, List<Depense>> item : myMapListFinal.entrySet())
				{
					if (noteDetail.getTitreCategorie().equalsIgnoreCase(item.getKey()))
					{
						List<Depense> itemsTemp = new ArrayList<Depense>();
						
						for(Depense d : item.getValue())
						{
							// For a move to REMBOURSEE, each expense's image file is deleted and
							// its link cleared before saving, matching the warning shown in
							// onClick.
							if(etat == ETAT_DEPENSE.REMBOURSEE) //On check si c'est un remboursement
							{
								//Donc on supprime les photos
								FonctionsNote.deleteImage(d.getLienImage());
								
								//On set les nouveaux paramètres de note
								d.setLienImage(null);
							}
							
							itemsTemp.add(d);
						}
						finalList.addAll(itemsTemp);
					}
				}
				// Also updates the title's state in the manager, once per checked row.
				this.managerDepense.getListTitreChangeEtatDepense(noteDetail.getTitreCategorie(), etat);
			}
			
			//On update le tout
			ConfigFrais.setListDepenses(getActivity(), updateEtatElementList(finalList, etat));
			this.managerDepense.actualiseListDepense();
		}
	}

	/*************************************************************************************
	 * Le listener onclick
	 *************************************************************************************/

	public void onClick(View arg0)
	{
		if (arg0 == btnModifier)
		{
			// The status panel toggles and the send panel is hidden, so at most one of them is
			// visible.
			layoutEnvoyer.setVisibility(View.GONE);

			// On affiche ou non le layout
			if (layoutModifierStatut.getVisibility() == View.VISIBLE)
			{
				layoutModifierStatut.setVisibility(View.GONE);
			}
			else
			{
				layoutModifierStatut.setVisibility(View.VISIBLE);
			}
		}
		else if (arg0 == btnSupprimer)
		{
			// Deletion happens only after Ok; Cancel does nothing.
			AlertDialog.Builder sup = new AlertDialog.Builder(getActivity());
			sup.setMessage("Vous êtes sur le point de supprimer une ou plusieurs notes de frais.\nSouhaitez-vous continuer ?");
			sup.setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					deleteListDepenses(adapter.getListChecked());
				}
			});
			sup.setNegativeButton("Annuler", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			sup.show();
		}
		else if (arg0 == btnEnvoyer)
		{
			// Mirrors the Modify toggle: opening the send panel closes the status panel.
			if (layoutEnvoyer.getVisibility() == View.GONE)
			{
				layoutEnvoyer.setVisibility(View.VISIBLE);
				layoutModifierStatut.setVisibility(View.GONE);
			}
			else
			{
				layoutEnvoyer.setVisibility(View.GONE);
			}

		}
		else 
		{
			// Each status tile follows the same sequence: update the checked notes, refresh the
			// message, close the screen.
			if (arg0 == layoutEnCours)
			{
					updateListDepenses(ETAT_DEPENSE.EN_COURS);
					AfficheMessageListVide();
					closeContent();
			}
			else if (arg0 == layoutEnvoyee)
			{
				// Moving from EN_COURS to ENVOYEE first warns that no mail is sent; the update
				// runs only from Ok.
				if(typeDepenseCurrent == ETAT_DEPENSE.EN_COURS)
				{
					AlertDialog.Builder envoyee = new AlertDialog.Builder(getActivity());
					envoyee.setMessage("La modification du statut de\n« En cours de saisie »\nà « Envoyée » n'entraîne pas un envoi automatique de la note.");
					envoyee.setPositiveButton("Ok", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							updateListDepenses(ETAT_DEPENSE.ENVOYEE);
							AfficheMessageListVide();
							closeContent();
						}
					});
					envoyee.show();
				}
				else
				{
					updateListDepenses(ETAT_DEPENSE.ENVOYEE);
					AfficheMessageListVide();
					closeContent();
				}
			}
			else if (arg0 == layoutRemboursee)
			{
				// Always asks for confirmation, since a move to REMBOURSEE deletes the receipt
				// images.
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setMessage("A la sélection du statut \n« Remboursée »,"+ " les justificatifs de la note sont automatiquement supprimés.");
				dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						updateListDepenses(ETAT_DEPENSE.REMBOURSEE);
						AfficheMessageListVide();
						closeContent();
						
					}
				});
				dialog.setNegativeButton("Annuler", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				dialog.show();
			}
			else if (arg0 == layoutRefusee)
			{

				updateListDepenses(ETAT_DEPENSE.REFUSEE);
				AfficheMessageListVide();
				closeContent();
			}
			else if (arg0 == btnRetour)
			{
				closeContent();
			}
			else if (arg0 == btnEnvoiCSV)
			{
				// The type string decides the export format in the public shareNote; any value
				// other than "csv" produces a PDF.
				shareNote("csv");
			}
			else if(arg0 == btnEnvoiPDF)
			{
				shareNote("pdf");
			}
		}
	}

	private void shareNote(final String type)
	{
		// Hides the send panel and logs the event even when there is nothing to send.
		this.layoutEnvoyer.setVisibility(View.GONE);
		
		FlurryAgent.logEvent(this.getString(R.string.flurry_notes_de_frais_mail_from_liste_notes));

		//On vérifie qu'il y a quelque chose dans l'adapter
		if(this.adapter != null && this.adapter.getCount() != 0)
		{
			final List<Depense> listDepenseSend = new ArrayList<Depense>();
			boolean showListEmpty = false;
			
			// On récupère les éléments à envoyer
			List<DepenseNotesDetail> listChecked = this.adapter.getListChecked();
			
			for (DepenseNotesDetail noteDetail : listChecked)
			{
				for (Map.Entry<String, List<Depense>> item : myMapListFinal.entrySet())
				{
					if (noteDetail.getTitreCategorie().equalsIgnoreCase(item.getKey()))
					{
						/*Si il existe des dépenses vides ou inexistante*/
						List<Depense> depenseCat = item.getValue();
						// Flags a checked title whose expense list is empty, for example one
						// grouped only from NULL-state expenses.
						if(depenseCat == null || depenseCat.size() == 0){
							showListEmpty = true;
						}
						listDepenseSend.addAll(item.getValue());
					}
				}
			}
					//
					// Etapes pour l'envoi des notes avec un mail
					//
			final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					// *****************************************************************
					// Etape 1 - Pop up envoi d'une note par mail du layout EN_COURS
					// *****************************************************************
					alert.setMessage("L'envoi d'une note de frais par e-mail entraîne automatiquement la modification du statut de la note.\nCelle-ci passera du statut\n« En cours de saisie »\nà « Envoyée ».");
					// Used only for EN_COURS notes: Ok sends the mail, moves the checked notes to
					// ENVOYEE, unchecks the rows and closes the screen.
					alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							//etape 1 - send le mail
							shareNote(type,listDepenseSend);
							
							//etape 1 - update les notes a envoyer en envoyé
							updateListDepenses(ETAT_DEPENSE.ENVOYEE);

							// etape 2 - on verifie que la liste est bien vide.
							AfficheMessageListVide();
							
							// etape 3 - on décoche toutes les cases.
							adapter.decocheCases();
							
							// etape 5 - On revient au menu.
							closeContent();
						}
					});
					
					// Shown when any checked title is empty; Ok then takes the same branch as the
					// path without empty titles below.
					final AlertDialog.Builder warningBuilder = new AlertDialog.Builder(getActivity());
					warningBuilder.setMessage("Attention, certaines notes que vous souhaitez envoyer ne contiennent aucune dépense.");
					warningBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if(typeDepenseCurrent == ETAT_DEPENSE.EN_COURS)
							{
								alert.show();
							}else{
							//etape 1 - send le mail
							shareNote(type,listDepenseSend);

							// etape 2 - on décoche toutes les cases.
							adapter.decocheCases();

							// etape 3 - On revient au menu.
							closeContent();
							}
						}
					});
				warningBuilder.setNegativeButton("Annuler", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});

				// For example, EN_COURS with no empty title shows the status alert, while ENVOYEE
				// with one empty title shows the warning and then sends with no status change.
				if (!showListEmpty)
				{
					if(typeDepenseCurrent == ETAT_DEPENSE.EN_COURS)
					{
						alert.show();
					}else{
						//etape 1 - send le mail
						shareNote(type,listDepenseSend);

						// etape 2 - on décoche toutes les cases.
						adapter.decocheCases();

						// etape 3 - On revient au menu.
						closeContent();
					}
						
				}
				else
				{
					warningBuilder.show();
				}
				// Redraws the rows right away; this call does not wait for any dialog answer.
				listNotes.invalidateViews();
		}
	}

	@Override
	public void onClickCheckbox(List<DepenseNotesDetail> listChecked)
	{
		// Any checkbox change closes the status panel.
		this.layoutModifierStatut.setVisibility(View.GONE);
		// On change l'état des boutons
		if (listChecked == null || listChecked.size() == 0)
		{
			btnModifier.setBackgroundResource(R.drawable.bouton_modifier_inactif);
			btnSupprimer.setBackgroundResource(R.drawable.bouton_supprimer_inactif);
			btnEnvoyer.setBackgroundResource(R.drawable.bouton_envoyer_inactif);
			btnModifier.setOnClickListener(null);
			btnSupprimer.setOnClickListener(null);
			btnEnvoyer.setOnClickListener(null);
		}
		else
		{
			btnModifier.setBackgroundResource(R.drawable.bouton_modifier);
			btnModifier.setOnClickListener(this);
			btnSupprimer.setBackgroundResource(R.drawable.bouton_supprimer);
			btnSupprimer.setOnClickListener(this);
			btnEnvoyer.setBackgroundResource(R.drawable.bouton_envoyer);
			btnEnvoyer.setOnClickListener(this);
		}

	}

	private void initButtons()
	{

		// Only disables the buttons when no rows remain; otherwise their state is left as it was.
		if (adapter == null || adapter.getCount() == 0)
		{
			this.btnModifier.setBackgroundResource(R.drawable.bouton_modifier_inactif);
			this.btnEnvoyer.setBackgroundResource(R.drawable.bouton_envoyer_inactif);
			this.btnSupprimer.setBackgroundResource(R.drawable.bouton_supprimer_inactif);
			this.btnModifier.setOnClickListener(null);
			this.btnEnvoyer.setOnClickListener(null);
			this.btnSupprimer.setOnClickListener(null);
		}
		this.layoutModifierStatut.setVisibility(View.GONE);
	}

	@Override
	public void onClickCategorie(DepenseNotesDetail designation)
	{
		Bundle bundle = new Bundle();
		bundle.putString("titreDepenseCurrent", designation.getTitreCategorie());
		// Passes the row title and the current status ordinal, under the same key setExtra reads,
		// to the page opened next.
		bundle.putInt("typeDepenseCurrent", typeDepenseCurrent.ordinal());
		goToPage(305, bundle);
	}

	/**
	 * Runs the export through PermissionsUtil for WRITE_EXTERNAL_STORAGE. The first observable
	 * does the work, and the other two only report SUCCEED.
	 */
	public void shareNote(final String type, final List<Depense> listDepenseCSV){
		PermissionsUtil.handlePermissionsWithObservable(
				new PermissionInfo<>(Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Observable.fromCallable(new Callable<ActionResult>() {
										@Override
										public ActionResult call() throws Exception {
											// Sorts the given list in place using the ordering
											// Depense defines, so the caller's list is reordered
											// before the mail is built.
											Collections.sort(listDepenseCSV);
											// An exact, case-sensitive "csv" sends a CSV
											// attachment; anything else sends a PDF.
											if("csv".equals(type)){
												FonctionsNote.sendMailWithCSV(listDepenseCSV, BasePlugin.getPluginContext().getApplication());
											}else{
												FonctionsNote.sendMailPdf(listDepenseCSV, BasePlugin.getPluginContext().getApplication());
											}
											return new ActionResult(ActionResult.ActionResultState.SUCCEED);
										}
									}),
									Observable.fromCallable(new Callable<ActionResult>() {
										@Override
										public ActionResult call() throws Exception {
											return new ActionResult(ActionResult.ActionResultState.SUCCEED);
										}
									}),
									Observable.fromCallable(new Callable<ActionResult>() {
										@Override
										public ActionResult call() throws Exception {
											return new ActionResult(ActionResult.ActionResultState.SUCCEED);
										}
									})));
		}
}
