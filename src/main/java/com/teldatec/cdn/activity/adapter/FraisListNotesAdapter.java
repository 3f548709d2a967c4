package com.teldatec.cdn.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.adapter.listener.FraisListNotesAdapterListener;
import com.teldatec.cdn.activity.frais.FonctionsNote;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.bean.DepenseNotesDetail;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Adapter liste des notes via le cash management "Items de note"
 *
 */
public class FraisListNotesAdapter extends ArrayAdapter<DepenseNotesDetail> implements View.OnClickListener {

	/**
	 * Listener
	 */
	FraisListNotesAdapterListener listener;
	
	/**
	 * Contexte
	 */
	private Context context;
	
	/**
	 * Id layout
	 */
	int idLayout;
	
	/**
	 * Etat de la dépense et la couleur associé
	 */
	private Depense.ETAT_DEPENSE etatDepense;
	
	/**
	 * Liste éléments checkés
	 */
	List<DepenseNotesDetail> listElementsChecked;
	
	/**
	 * Constructeur
	 * @param context 
	 * @param idLayout 
	 */
	public FraisListNotesAdapter(Context context, int idLayout, Depense.ETAT_DEPENSE etatDepense) {
        super(context, idLayout);
        this.context = context;
        // The layout always comes from item_list_notes_frais; the idLayout argument only reaches
        // the superclass constructor.
        this.idLayout = R.layout.item_list_notes_frais;
        this.etatDepense = etatDepense;
    
        // The checked notes are kept here by reference, not by position, so a row redrawn after
        // scrolling can restore its check state.
        listElementsChecked = new ArrayList<DepenseNotesDetail>();
    }
	
	
	/**
	 * Affectation background item : en cours
	 * @param view
	 */
	private void layoutBGItemEnCours(View view) {
		
		// set layout bg nombre de dépenses
		((RelativeLayout) view.findViewById(R.id.layoutBGNbrDepense)).setBackgroundResource(R.drawable.bloc_nbre_depenses_en_cours);
		
		// set layout bg charge pro
		((LinearLayout) view.findViewById(R.id.layoutBGNote)).setBackgroundResource(R.drawable.bloc_note_en_cours);
		
		// chevron
		((ImageView) view.findViewById(R.id.IBChevron)).setBackgroundResource(R.drawable.chevron_en_cours);
	}
	
	/**
	 * Affectation background item : envoyé
	 * @param view
	 */
	private void layoutBGItemEnvoyee(View view) {
		
		// set layout bg nombre de dépenses
		((RelativeLayout) view.findViewById(R.id.layoutBGNbrDepense)).setBackgroundResource(R.drawable.bloc_nbre_depenses_envoye);
		
		// set layout bg charge pro
		((LinearLayout) view.findViewById(R.id.layoutBGNote)).setBackgroundResource(R.drawable.bloc_note_envoye);
		
		// chevron
		((ImageView) view.findViewById(R.id.IBChevron)).setBackgroundResource(R.drawable.chevron_envoye);
	}
	
	/**
	 * Affectation background item : refusé
	 * @param view
	 */
	private void layoutBGItemRefuse(View view) {
		
		// set layout bg nombre de dépenses
		((RelativeLayout) view.findViewById(R.id.layoutBGNbrDepense)).setBackgroundResource(R.drawable.bloc_nbre_depenses_refuse);
		
		// set layout bg charge pro
		((LinearLayout) view.findViewById(R.id.layoutBGNote)).setBackgroundResource(R.drawable.bloc_note_refuse);
		
		// chevron
		((ImageView) view.findViewById(R.id.IBChevron)).setBackgroundResource(R.drawable.chevron_refuse);
	}
	
	/**
	 * Affectation background item : remboursé
	 * @param view
	 */
	private void layoutBGItemRembourse(View view) {
		
		// set layout bg nombre de dépenses
		((RelativeLayout) view.findViewById(R.id.layoutBGNbrDepense)).setBackgroundResource(R.drawable.bloc_nbre_depenses_rembourse);
		
		// set layout bg charge pro
		((LinearLayout) view.findViewById(R.id.layoutBGNote)).setBackgroundResource(R.drawable.bloc_note_rembourse);
		
		// chevron
		((ImageView) view.findViewById(R.id.IBChevron)).setBackgroundResource(R.drawable.chevron_rembourse);
	}
	
	
	/**
	 * Décoche les cases à cocher
	 */
	public void decocheCases() {
		// This swaps in a new list rather than clearing the old one. Callers that kept the list
		// from getListChecked still see the old selection.
		listElementsChecked = new ArrayList<DepenseNotesDetail>();
	}
	
	
	/**
	 * Retourne la list des éléments cochées
	 * @return list des éléments cochées
	 */
	public List<DepenseNotesDetail> getListChecked() {
		// This returns the live list, so the caller sees every later add and remove made by
		// onClick.
		return listElementsChecked;
	}
	
	/**
	 * Retourne la vue
	 */
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        
        // Fonts are applied only when the row is inflated. A recycled row keeps the fonts it was
        // given the first time.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(context);
            v = vi.inflate(idLayout, null);
            
            // set fonts
    		FontUtils.applyCustomFont(v, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getContext()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getContext()));
        }

        DepenseNotesDetail p = getItem(position);

        // A null item gives back the row as it is, with whatever text and state it last showed.
        if (p == null) {
        	return v;
        }

        // The colour set depends on the adapter's expense state, not on the item, so every row in
        // the list uses the same colours.
        switch (etatDepense) {
		case ENVOYEE:
			layoutBGItemEnvoyee(v);
			break;
		case EN_COURS:
			layoutBGItemEnCours(v);
			break;
		case REFUSEE:
			// désactivation "rembourse"
			((RelativeLayout) v.findViewById(R.id.layoutRembourse)).setVisibility(View.GONE);
			layoutBGItemRefuse(v);
			break;
		case REMBOURSEE:
			layoutBGItemRembourse(v);
			break;
		default:
			break;
		}
        
        // renseignement des champs
        TextView myTitre = (TextView) v.findViewById(R.id.txtTitreCategorie);
        // The category title is shown with a "Note : " prefix, e.g. "Note : Repas".
        myTitre.setText("Note : " + p.getTitreCategorie());
        
        TextView myNombre = (TextView) v.findViewById(R.id.txtNbrDossiers);
        // The expense count is shown with " dépense(s)" after it, e.g. 3 gives "3 dépense(s)".
        myNombre.setText(p.getNbrDepense() + " dépense(s)");
        
        TextView myRembourser = (TextView) v.findViewById(R.id.txtRembourser);
        myRembourser.setText(FonctionsNote.getAfficheDevise(p.getRembourser()));
        
        TextView myCharge = (TextView) v.findViewById(R.id.txtCharge);
        myCharge.setText(FonctionsNote.getAfficheDevise(p.getMaCharge()));
        
        // The comparison is exact, so only a charge of exactly 0.0 hides the block.
        if (p.getMaCharge() == 0.0) {
        	((RelativeLayout) v.findViewById(R.id.layoutMaCharge)).setVisibility(View.INVISIBLE);
        } else {
        	((RelativeLayout) v.findViewById(R.id.layoutMaCharge)).setVisibility(View.VISIBLE);
        }
        
        // init checkbox et tag
    	CheckBox item = (CheckBox)v.findViewById(R.id.checkBoxZoneValue);
    	// The tag carries the item so that onClick knows which note to add to or remove from the
    	// checked list.
    	item.setTag(p);
    	item.setOnClickListener(this);
    	
    	// cochage de la case correspondante 
    	if (listElementsChecked.indexOf(p) != -1) {
    		item.setChecked(true);
    	} else {
    		item.setChecked(false);
    	}
    	
        // on ajoute l'item au layout
        v.setTag(p);
        // A click on the row itself falls to the else branch of onClick and is sent as a category
        // selection.
        v.setOnClickListener(this);
            

        return v;
    }
	
	/**
	 * Evenement clic
	 */
	@Override
	public void onClick(View v) {
		
		// gestion case à cocher
		if ((null != v) && (v instanceof CheckBox)) {
			// ajout ou suppression
			if (((CheckBox)v).isChecked()) {
				// The box's state has already flipped when the click arrives, so isChecked gives
				// the new state.
				listElementsChecked.add((DepenseNotesDetail)v.getTag());
			} else {
				// remove(Object) takes out only the first matching entry.
				listElementsChecked.remove((DepenseNotesDetail)v.getTag());
			}

			// envoi sur le listener
			listener.onClickCheckbox(listElementsChecked);
			
		} else {
			// envoi de l'item sélectionné
			if (null != listener) {
				// The tag was set in getView, so this is the note shown by the clicked row.
				DepenseNotesDetail depenseNotesDetail = (DepenseNotesDetail) v.getTag();
				listener.onClickCategorie(depenseNotesDetail);
			}
		}
	}
	
    /**
     * Positionnement listener activité
     * @param listener 
     */
    public void setListener(FraisListNotesAdapterListener listener) {
    	this.listener = listener;
    }
}
