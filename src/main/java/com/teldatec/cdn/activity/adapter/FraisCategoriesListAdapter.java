/*
 * Fills a list of expense categories in two modes, switched by setAffBtnDelete. In normal mode,
 * taps on a row or its icon go to onClick, which hands the tagged Categorie to the listener's
 * onClickBtNote. In delete mode, only deletable categories show a delete button, which calls
 * onClickBtDeleteNote, and selection taps are switched off. The icon is resolved by name through
 * reflection on R.drawable, and a selected category uses its active image.
 */
package com.teldatec.cdn.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.adapter.listener.FraisCategoriesListAdapterListener;
import com.teldatec.cdn.activity.frais.bean.Categorie;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import java.lang.reflect.Field;

public class FraisCategoriesListAdapter extends ArrayAdapter<Categorie> implements View.OnClickListener
{
	private Context context;
	int idLayout;
	FraisCategoriesListAdapterListener listener;
	boolean affBtnDelete;
	
	public FraisCategoriesListAdapter(Context context, int textViewResourceId) 
	{
		super(context, textViewResourceId);
		this.context = context;
		
		idLayout = R.layout.item_categories_notes;
		// Starts in normal mode, with the delete button hidden.
		affBtnDelete = false;
	}
	
	/**
	 * Permet de recuperer une image (Drawable) depuis son nom.
	 * @param name : le nom de l'image (sa reference).
	 * @return Drawable: l'image correspondant à la reference transmise, ou null si elle est introuvable.
	 */
	private Drawable getDrawableFromName(String name)
	{
		// -1 marks "not found"; any failure of the reflective lookup, such as an unknown name, is
		// logged and gives a null result.
		int idBackListener = -1;
		
		try
		{
			Field field = R.drawable.class.getField(name);
			idBackListener = field.getInt(null);
		}
		catch(Exception e)
		{
			TeldatecLog.e("CDN", "Failure to get drawable id. " + e.getMessage());
			idBackListener = -1;
		}
		
		if(idBackListener != -1)
			return context.getResources().getDrawable(idBackListener);
		else
			return null;
	}
	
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
		
		final Categorie c = getItem(position);
		if(c == null)
			return v;
		
    	TextView txtCategorie = (TextView)v.findViewById(R.id.txtCategorie);
    	txtCategorie.setText(c.getTitre());
    	
    	ImageButton btn = (ImageButton) v.findViewById(R.id.imgCategorie);
    	
    	// A selected category shows its active-state image, and any other state shows the default
    	// image. If no drawable is found the background is left unchanged.
    	if(c.getEtat() == Categorie.ETAT.SELECTIONNER)
    	{
	    	Drawable imgCategorie = getDrawableFromName(c.getIdImageEtatActive());
			if(imgCategorie != null)
				btn.setBackgroundDrawable(imgCategorie);
    	}
    	else
    	{
    		Drawable imgCategorie = getDrawableFromName(c.getIdImage());
			if(imgCategorie != null)
				btn.setBackgroundDrawable(imgCategorie);
    	}
    	
    	
    	ImageButton btnSup = (ImageButton) v.findViewById(R.id.imgBtnSupCategorie);
    	// A recycled row may still hold a listener or a Categorie tag from another item, so each
    	// of the three branches sets or clears all of them.
    	if(affBtnDelete && c.isDelete())
    	{
    		btnSup.setVisibility(View.VISIBLE);
    		
    		btnSup.setOnClickListener(new View.OnClickListener()
    		{
    			public void onClick(View arg0)
    			{
    				listener.onClickBtDeleteNote(c);
    			}
    		});
    		
    		// In delete mode the row and the icon get no click listener and no tag, so onClick
    		// cannot report a selection.
    		v.setOnClickListener(null);
    		btn.setTag( null);
    		btn.setOnClickListener(null);
    	}
    	else
    	{
    		btnSup.setVisibility(View.GONE);
	    	btnSup.setOnClickListener(null);
	    	// Delete mode with a category that cannot be deleted: the row shows no button and
	    	// ignores taps.
	    	if(affBtnDelete)
	    	{
	    		v.setOnClickListener(null);
	    		btn.setTag( null);
	    		btn.setOnClickListener(null);
	    	}
	    	else
	    	{
		    	v.setOnClickListener(this);
		    	btn.setTag(c);
		    	btn.setOnClickListener(this);
	    	}
    	}
		    
		return v;
	}
	
	public void onClick(View arg0)
	{
		if(arg0 != null && arg0.getTag() != null && arg0.getTag() instanceof Categorie && listener != null)
		{
			Categorie c = (Categorie) arg0.getTag();
			listener.onClickBtNote(c);
		}
	}
	
	public void setListener(FraisCategoriesListAdapterListener listener)
	{
		this.listener = listener;
	}
	
	public void setAffBtnDelete(boolean affiche)
	{
		// Takes effect on rows drawn after the change.
		affBtnDelete = affiche;
	}
}
