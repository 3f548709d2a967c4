package com.teldatec.cdn.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

/**
 * Construit une ligne de l'affichage 
 * Adapter de la liste des années
 */
public class LivretsEpargneListAnneeAdapter extends ArrayAdapter<String> {
	
	/**
	 * Contexte.
	 */
	private Context context;
	
	/**
	 * id du layout associé.
	 */
	int idLayout;
	
	/**
	 * Constructeur.
	 * @param context
	 * @param textViewResourceId
	 */
	public LivretsEpargneListAnneeAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        idLayout = R.layout.livret_eparne_listversement_item;
    }

	/**
	 * Remplissage des valeurs.
	 */
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // The row is inflated again if the recycled view has no view whose id equals the layout
        // id.
        if ((v == null) || (v.findViewById(idLayout) == null)) {

            LayoutInflater vi = LayoutInflater.from(context);
            v = vi.inflate(idLayout, null);
            
    		// set font
    		FontUtils.applyCustomFont(v, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getContext()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getContext()));
        }
        
        // on rempli l'année
        TextView myValue2 = (TextView) v.findViewById(R.id.txtLivretsEpargneAnnee);
        // The year shown is the position counted from 1, e.g. position 0 shows "1", not a calendar
        // year.
        myValue2.setText(String.valueOf(position+1));
        
        // on rempli le montant
        TextView myValue3 = (TextView) v.findViewById(R.id.txtLivretsEpargneMontant);
        // The amount string is shown as it is, without formatting.
        myValue3.setText(getItem(position));

        return v;
    }
}
