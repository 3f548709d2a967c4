/*
 * Builds the rows of an expense list whose look depends on one expense state shared by the whole
 * list, set at construction or through setEtatDepense. For each expense, getView picks the large
 * or small frame and paints that state's backgrounds and chevrons through one of the layoutBGItem
 * methods. It then writes a summary of category, date and amounts, and sets the state's category
 * icon through changeImageCategorie. Each row is tagged with its Depense, and onClick passes that
 * Depense to the listener set by setListener.
 */
package com.teldatec.cdn.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.adapter.listener.FraisDetailListNotesAdapterListener;
import com.teldatec.cdn.activity.frais.ConfigFrais;
import com.teldatec.cdn.activity.frais.FonctionsNote;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.teldatec.cdn.activity.frais.bean.DepenseNotesDetail;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FraisDetailListNotesAdapter extends ArrayAdapter<Depense> implements View.OnClickListener
{
	private Context context;
	int idLayout;
	
	/**
	 * Applies to every row: backgrounds and icons follow this value, not the state of each
	 * expense.
	 */
	private Depense.ETAT_DEPENSE etatDepense;
	
	List<DepenseNotesDetail> listElementsChecked;
	
	FraisDetailListNotesAdapterListener listener;
	
	public FraisDetailListNotesAdapter(Context context, int textViewResourceId, Depense.ETAT_DEPENSE etatDepense)
	{
		super(context, textViewResourceId);
		this.context = context;
		
		idLayout = R.layout.item_detail_list_notes_frais;

		this.etatDepense = etatDepense;
		
		// Created empty here and handed out by getListChecked.
		listElementsChecked = new ArrayList<DepenseNotesDetail>();
	}
	
	/**
	 * The same icon goes to both the large and the small image view, because getView shows only
	 * one of the two frames.
	 */
	private void changeImageCategorie(View layout, Depense depense)
	{
		ImageView imgDepense = (ImageView) layout.findViewById(R.id.imgCategorieG);
		ImageView imgDepenseCharge = (ImageView) layout.findViewById(R.id.imgCategorieP);
		
		// With no category, or no drawable for the list's state (states outside the switch
		// included), both icons become transparent, which also clears an icon left by a recycled
		// row.
		if(depense.getCategorie() != null)
		{
			Drawable imgCategorie = null;
			switch (etatDepense)
			{
				case REFUSEE:
					imgCategorie = ConfigFrais.getDrawableFromName(depense.getCategorie().getIdImageEtatRefuse());
					break;
					
				case EN_COURS:
					imgCategorie = ConfigFrais.getDrawableFromName(depense.getCategorie().getIdImageEtatEnCours());
					break;
				case ENVOYEE:
					imgCategorie = ConfigFrais.getDrawableFromName(depense.getCategorie().getIdImageEtatEnvoyee());
					break;	
					
				case REMBOURSEE:
					imgCategorie = ConfigFrais.getDrawableFromName(depense.getCategorie().getIdImageEtatRembourse());
					break;
					
				default:
					break;
			}
			if(imgCategorie != null)
			{
				imgDepense.setBackgroundDrawable(imgCategorie);
				imgDepenseCharge.setBackgroundDrawable(imgCategorie);
			}
			else
			{
				imgDepense.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
				imgDepenseCharge.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			}
		}
		else
		{
			imgDepense.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			imgDepenseCharge.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		}
	}

	private void layoutBGItemEnCours(View layout, Depense depense)
	{
		// Each layoutBGItem method sets the large and small frame labels and both chevrons, so a
		// recycled row takes on the current state's look in full.
		LinearLayout fondLayoutG = (LinearLayout) layout.findViewById(R.id.layoutParentDepenseG);
        fondLayoutG.setBackgroundResource(R.drawable.label_depense_grand_en_cours);
        LinearLayout fondLayoutP = (LinearLayout) layout.findViewById(R.id.layoutParentDepenseP);
        fondLayoutP.setBackgroundResource(R.drawable.label_depense_petit_en_cours);
        
        ImageView chevronP = (ImageView) layout.findViewById(R.id.imgChevronP);
        chevronP.setBackgroundResource(R.drawable.chevron_en_cours);
        ImageView chevronG = (ImageView) layout.findViewById(R.id.imgChevronG);
        chevronG.setBackgroundResource(R.drawable.chevron_en_cours);
	}
	
	private void layoutBGItemRembourse(View layout, Depense depense)
	{
		LinearLayout fondLayoutG = (LinearLayout) layout.findViewById(R.id.layoutParentDepenseG);
        fondLayoutG.setBackgroundResource(R.drawable.label_depense_grand_rembourse);
        LinearLayout fondLayoutP = (LinearLayout) layout.findViewById(R.id.layoutParentDepenseP);
        fondLayoutP.setBackgroundResource(R.drawable.label_depense_petit_rembourse);
	
        ImageView chevronP = (ImageView) layout.findViewById(R.id.imgChevronP);
        chevronP.setBackgroundResource(R.drawable.chevron_rembourse);
        ImageView chevronG = (ImageView) layout.findViewById(R.id.imgChevronG);
        chevronG.setBackgroundResource(R.drawable.chevron_rembourse);
	}
	
	/**
	 * The large frame keeps the in-progress label here; for a refused list getView hides that
	 * frame, so only the small refused label is seen.
	 */
	private void layoutBGItemRefuse(View layout, Depense depense)
	{
		LinearLayout fondLayoutG = (LinearLayout) layout.findViewById(R.id.layoutParentDepenseG);
        fondLayoutG.setBackgroundResource(R.drawable.label_depense_grand_en_cours);
        LinearLayout fondLayoutP = (LinearLayout) layout.findViewById(R.id.layoutParentDepenseP);
        fondLayoutP.setBackgroundResource(R.drawable.label_depense_refuse);
        
        ImageView chevronP = (ImageView) layout.findViewById(R.id.imgChevronP);
        chevronP.setBackgroundResource(R.drawable.chevron_refuse);
        ImageView chevronG = (ImageView) layout.findViewById(R.id.imgChevronG);
        chevronG.setBackgroundResource(R.drawable.chevron_refuse);
	}
	
	private void layoutBGItemEnvoyee(View layout, Depense depense)
	{
		LinearLayout fondLayoutG = (LinearLayout) layout.findViewById(R.id.layoutParentDepenseG);
        fondLayoutG.setBackgroundResource(R.drawable.label_depense_grand_envoye);
        LinearLayout fondLayoutP = (LinearLayout) layout.findViewById(R.id.layoutParentDepenseP);
        fondLayoutP.setBackgroundResource(R.drawable.label_depense_petit_envoye);
        
        ImageView chevronP = (ImageView) layout.findViewById(R.id.imgChevronP);
        chevronP.setBackgroundResource(R.drawable.chevron_envoye);
        ImageView chevronG = (ImageView) layout.findViewById(R.id.imgChevronG);
        chevronG.setBackgroundResource(R.drawable.chevron_envoye);
	}
	
	/**
	 * Returns the adapter's own list, so changes made by the caller are seen by the adapter.
	 */
	public List<DepenseNotesDetail> getListChecked()
	{
		return listElementsChecked;
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View v, ViewGroup parent)
	{
		// A row is inflated with the custom font when there is no view to reuse or the layout id
		// is not found inside the given one.
		if (v == null || v.findViewById(idLayout) == null ) 
		{ 
		    LayoutInflater vi = LayoutInflater.from(context);
		    
		    v = vi.inflate(idLayout, null);     
		    
		    // applique la bonne police
			FontUtils.applyCustomFont(v, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getContext()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getContext()));
		}
		
		Depense depense = getItem(position);
		if(depense == null)
			return v;
		
		LinearLayout fondLayoutG = (LinearLayout) v.findViewById(R.id.layoutParentDepenseG);
		LinearLayout fondLayoutP = (LinearLayout) v.findViewById(R.id.layoutParentDepenseP);
		
		
		// An expense with a non-zero charge uses the large frame, otherwise the small one, and
		// exactly one of the two is visible; e.g. charge 0.0 gives the small frame.
		fondLayoutG.setVisibility( (depense.getCharge() != .0)?View.VISIBLE:View.GONE );
		fondLayoutP.setVisibility( (depense.getCharge() != .0)?View.GONE:View.VISIBLE );
		
		switch (etatDepense)
		{
			case REFUSEE:		
				// A refused list always uses the small frame, whatever the charge.
				fondLayoutG.setVisibility( (View.GONE) );
				fondLayoutP.setVisibility(View.VISIBLE );
				layoutBGItemRefuse(v, depense);
				break;
				
			case REMBOURSEE:
				layoutBGItemRembourse(v, depense);
				break;

			case EN_COURS:
				layoutBGItemEnCours(v, depense);
				break;
				
			case ENVOYEE:
				layoutBGItemEnvoyee(v, depense);
				break;
	
			default:
				break;
		}
		
		StringBuilder builder = new StringBuilder();
    	boolean datePasRenseigne = false;
    	
    	// Day, month and four-digit year separated by slashes.
    	SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy" );
    	if(depense.getCategorie() != null )
    	{
    		//Ajout du titre de la catégorie
    		if(depense.getCategorie().getTitre() != null && depense.getCategorie().getTitre().length() > 11)
    		{
    			// Titles longer than 11 characters keep their first 11 characters followed by
    			// "..."; e.g. a 12-character title is cut by one character, while an 11-character
    			// title is kept whole.
    			builder.append(depense.getCategorie().getTitre().substring(0, 11));
    			builder.append("...");
    		}
    		else
    			builder.append(depense.getCategorie().getTitre());
    		
    		//Ajout date
    		if(depense.getDateDepense() != null)
    		{
    			builder.append(" - ");
    			try
    			{
    				builder.append(sdf.format( depense.getDateDepense() ));
    			}
    			catch(Exception e)
    			{
    				TeldatecLog.w(e);
    			}
    		}
    		else
    			datePasRenseigne = true;
    	}
    	else
    		datePasRenseigne = true;
    	
    	//Ajout de la date seule si elle n'a pas été ajoutée avec la catégorie.
    	if( datePasRenseigne && depense.getDateDepense() != null)
    	{
			// With a category but no date nothing is added here, so the date appears on its own
			// only for an expense without category.
			try
			{
				builder.append(sdf.format( depense.getDateDepense() ));
			}
			catch(Exception e)
			{
				TeldatecLog.w(e);
			}
    	}
    	
		// Amount lines follow each expense's own state, and a refused expense shows its whole
		// total as its charge. A newline is added only when text already exists, so the summary
		// never starts with an empty line.
		if(depense.getEtat() == Depense.ETAT_DEPENSE.REFUSEE )
		{
			if(builder.toString().length() != 0)
				builder.append("\n");
			
			builder.append("A ma charge : ");
			builder.append(FonctionsNote.getAfficheDevise(depense.getTotal()));
		}
		else
		{
			// When the refund is zero but a charge exists, the refund line is still written with a
			// zero amount; e.g. refund 0 and charge 25 give "A rembourser : " with zero, then "A
			// ma charge : " with 25, both formatted by getAfficheDevise. With both at zero no
			// amount line is written.
			if( depense.getRembourse() != 0 )
			{
				if(builder.toString().length() != 0)
					builder.append("\n");
				
				builder.append("A rembourser : ");
				builder.append(FonctionsNote.getAfficheDevise(depense.getRembourse()));
			}
			else if(depense.getRembourse() == 0 && depense.getCharge() != 0)
			{
				if(builder.toString().length() != 0)
					builder.append("\n");
				
				builder.append("A rembourser : ");
				builder.append(FonctionsNote.getAfficheDevise(depense.getRembourse()));
			}
			
			if( depense.getCharge() != 0 )
			{
				if(builder.toString().length() != 0)
					builder.append("\n");
				
				builder.append("A ma charge : ");
				builder.append(FonctionsNote.getAfficheDevise(depense.getCharge()));
			}
		}
		
		TextView txtInfoDepenseG = (TextView)v.findViewById(R.id.txtInfoDepenseG);
		TextView txtInfoDepenseP = (TextView)v.findViewById(R.id.txtInfoDepenseP);
		// The same text goes to the text views of both frames because only one of them is visible.
		txtInfoDepenseG.setText(builder.toString());
		txtInfoDepenseP.setText(builder.toString());
		
		changeImageCategorie(v, depense);

		
		// The tag lets onClick find the Depense of the tapped row.
		v.setTag(depense);
		v.setOnClickListener(this);
		    
		return v;
	}

	public void onClick(View v)
	{
		if(v.getTag() != null && listener != null)
		{
			Depense depense = (Depense) v.getTag();
			listener.onClickDepense(depense);
		}
	}
	
	public void setEtatDepense(Depense.ETAT_DEPENSE etat)
	{
		// Only rows drawn after the change use the new state.
		etatDepense = etat;
	}
	
	public void setListener(FraisDetailListNotesAdapterListener listener)
	{
		this.listener = listener;
	}
}
