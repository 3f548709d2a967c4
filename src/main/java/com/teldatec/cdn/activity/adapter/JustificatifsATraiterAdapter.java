package com.teldatec.cdn.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.teldatec.cdn.activity.adapter.listener.JustificatifsATraiterAdapterListener;
import com.teldatec.cdn.activity.frais.FonctionsNote;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

/**
 * Adapter affichage justificatifs(s) à traiter
 *
 */
public class JustificatifsATraiterAdapter extends ArrayAdapter<String> implements View.OnClickListener{
	
	/**
	 * Listener
	 */
	private JustificatifsATraiterAdapterListener  listener;
	
	/**
	 * Contexte
	 */
	private Context context;
	
	/**
	 * Width justificatif
	 */
	int width;
	
	/**
	 * Height justificatif
	 */
	int height;
	
	/**
	 * Constructeur
	 * @param context 
	 * @param textViewResourceId 
	 * @param listener 
	 */
	public JustificatifsATraiterAdapter(Context context, int textViewResourceId, JustificatifsATraiterAdapterListener listener) {
        super(context, textViewResourceId);
        
        this.listener = listener;
        this.context = context;
        // Each thumbnail is a 100 dp square, turned into pixels once here.
        width = FonctionsNote.dpToPx(100);
        height= FonctionsNote.dpToPx(100);
    }

    /**
     * Retourne la vue
     */
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        
        String p = getItem(position);

        if (p == null) {
            // Returning null as the row for a null item leaves it to the list to cope.
            return null;
        }
        
        if (v == null || !p.equals(v.getTag())) {
            // A thumbnail is built for a new row, or when a recycled view showed another path;
            // otherwise only its tag and listener are set again.
            v = FonctionsNote.getAffMiniature(p, width, height);

            // set fonts
    		FontUtils.applyCustomFont(v, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getContext()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getContext()));
        }

        // on ajoute l'item au layout
        v.setTag(p);
        v.setOnClickListener(this);
            
        return v;
    }
	
	/**
	 * Evenement clic item
	 */
	@Override
	public void onClick(View view) {
		if ((view != null) && (view.getTag() != null) && (view.getTag() instanceof String)) {
			// envoi sur le listener
			if (this.listener != null) {
				// The tag is passed on as the path, with an empty string as the second argument.
				listener.onClickJustificatif(String.valueOf(view.getTag()), "");
			}
		}
	}
}
