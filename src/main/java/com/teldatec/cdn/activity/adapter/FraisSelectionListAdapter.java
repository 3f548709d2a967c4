package com.teldatec.cdn.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.adapter.listener.FraisSelectionListAdapterListener;
import com.teldatec.cdn.activity.frais.bean.Note;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import java.util.List;

/**
 * 
 * Adapter list sélection des notes via le cash management "Item de sélection"
 *
 */
@SuppressLint("ResourceAsColor")
public class FraisSelectionListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Activité contenant la liste
	 */
	private FraisSelectionListAdapterListener listener;
	
	/**
	 * Contexte
	 */
	private Context context;
	
	/**
	 * Liste notes
	 */
	List<Note> listNotes;
	
	/**
	 * id layout
	 */
	int idLayout;
	
	/**
	 * Affiche le bouton de suppression
	 */
	boolean affBtnDelete;
	
	/**
	 * Constructeur
	 * @param context 
	 * @param listener 
	 * @param listNotes 
	 */
	public FraisSelectionListAdapter(Context context, FraisSelectionListAdapterListener listener, List<Note> listNotes) {
        
        this.listener = listener;
        this.context = context;
        this.listNotes = listNotes;
        this.idLayout = R.layout.item_selection_notes;
        this.affBtnDelete = false;
    }
	
	/**
	 * Retourne le nombre d'item
	 * @return nombre d'item
	 */
	@Override
    public int getCount() {
        if (null == listNotes) {
        	return 0;
        }
        
        // The ternary gives the same result as size(), since a size is never negative.
        return (listNotes.size() > 0) ? listNotes.size() : 0;
    }

    /**
     * Retourne un item
     * @param position 
     * @return item
     */
    @Override
    public Object getItem(int position) {
        if (null == listNotes) {
        	return null;
        }

        // Any position at or past the end gives null, and getView then returns the row without
        // filling it. A negative position is not caught.
        return ((listNotes.size() > position) ? listNotes.get(position) : null);
    }

    /**
     * Retourne l'id de l'item
     * @param position 
     * @return la position
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
	
    /**
     * Renvoi la vue
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // The row is inflated again when the recycled view does not contain a view whose id equals
        // the layout id.
        if ((null == v) || (null == v.findViewById(idLayout))) {
            LayoutInflater vi = LayoutInflater.from(context);
            v = vi.inflate(idLayout, null);
            
            // set fonts
    		FontUtils.applyCustomFont(v, FontUtils.TYPEFACE.HelveticaNeuelMedEx(context), FontUtils.TYPEFACE.HelveticaNeuelMedEx(context));
        }

        Note p = (Note) getItem(position);
        
        if (p == null) {
        	return v;
        }
        
        // rempli le bouton note
        TextView myValue = (TextView)v.findViewById(R.id.txtValue);
        myValue.setText(p.getTitre());
        
        // A selected note gets the filled background and white text.
        if (p.getEtat() == Note.ETAT.SELECTIONNER) {
        	// set bg
        	LinearLayout layout = (LinearLayout) v.findViewById(R.id.layoutParent);
	        layout.setBackgroundResource(R.drawable.framboise_shadow_bg);
	        
	        // set text
			myValue.setTextColor(Color.WHITE);
	        
        } else {
        	// set bg
        	LinearLayout layout = (LinearLayout) v.findViewById(R.id.layoutParent);
	        // Only the background is reset here, so a recycled row can keep white text from a
	        // selected note.
	        layout.setBackgroundResource(R.drawable.white_shadow_contour_bg);
        }
        
        // bouton suppression
        ImageButton imgBt = (ImageButton) v.findViewById(R.id.imgBtnSuppression);
        // Both the button and the row carry the note so that onClick can tell a delete from a
        // selection.
        imgBt.setTag(p);
        
        // on ajoute l'item au layout
        v.setTag(p);

        // gestion affichage bouton
        if (affBtnDelete) {
        	// In delete mode the button keeps its space (INVISIBLE) on notes that can't be
        	// deleted, so the rows stay aligned.
        	imgBt.setVisibility((p.isDelete()) ? View.VISIBLE : View.INVISIBLE);
        	imgBt.setOnClickListener(this);
        	
        	// The row is not clickable in delete mode, so a tap can only delete.
        	v.setOnClickListener(null);
        	
        } else {
        	imgBt.setVisibility(View.GONE);
        	imgBt.setOnClickListener(null);
        	
        	v.setOnClickListener(this);
        }    
        
        return v;
    }
    
    /**
     * Evenement clique
     */
    @Override
	public void onClick(View v) {
		
		// Only views tagged with a Note are handled. The ImageButton check has to come first,
		// since it is the only thing that tells a delete from a selection.
		if ((v.getTag() != null) && (v.getTag() instanceof Note)) {
			if (v instanceof ImageButton) {
				listener.onDeleteNote((Note) v.getTag());
			} else {
				listener.onClickBtNote((Note) v.getTag());
			}
		}
	}
    
    /**
     * Change l'état du bouton de suppression
     * @param etat 
     */
    public void setAffBtnDelete(boolean etat) {
    	// This takes effect only when the rows are drawn again.
    	this.affBtnDelete = etat;
    }
    
    /**
     * Change la liste des notes
     * @param listNotes 
     */
    public void setListNotes(List<Note> listNotes) {
    	// The reference is stored as given, and a null list is allowed because getCount returns 0
    	// for it.
    	this.listNotes = listNotes;
    }

}
