/*
 * Fills a list of expense categories, each row showing the category title and an icon picked by
 * name, with the delete button always hidden. getView inflates or reuses a row and resolves the
 * icon through getDrawableFromName. It registers this adapter as click listener on the row and on
 * the icon button, and tags the button with its Categorie. onClick forwards a tapped Categorie to
 * the listener set by setListener, so that listener must be set before taps are reported.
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

public class EtrangerCategoriesListAdapter extends ArrayAdapter<Categorie> implements View.OnClickListener
{
	private Context context;
	int idLayout;
	FraisCategoriesListAdapterListener listener;
	
	public EtrangerCategoriesListAdapter(Context context, int textViewResourceId) 
	{
		// The resource id goes to ArrayAdapter, but getView inflates the fixed item layout held in
		// idLayout.
		super(context, textViewResourceId);
		this.context = context;
		idLayout = R.layout.item_categories_notes;
	}
	
	/**
	 * Permet de recuperer une image (Drawable) depuis son nom.
	 * @param name : le nom de l'image (sa reference).
	 * @return Drawable: l'image correspondant à la reference transmise, ou null si elle est introuvable.
	 */
	private Drawable getDrawableFromName(String name)
	{
		// -1 marks "not found"; e.g. a name with no matching R.drawable field throws
		// NoSuchFieldException, which is logged, and the method returns null.
		int idBackListener = -1;
		
		try
		{
			// The name is resolved by reflection as a public static int field of R.drawable;
			// getInt(null) works because the field is static.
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
		// A new row is inflated, and the custom font applied, when there is no view to reuse or
		// findViewById with the layout id finds nothing inside it.
		if (v == null || v.findViewById(idLayout) == null ) 
		{ 
		    LayoutInflater vi = LayoutInflater.from(context);
		    v = vi.inflate(idLayout, null);     
		    
		    FontUtils.applyCustomFont(v, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getContext()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getContext()));
		}
		
		Categorie c = getItem(position);
		if(c == null)
			return v;
		
    	TextView txtCategorie = (TextView)v.findViewById(R.id.txtCategorie);
    	txtCategorie.setText(c.getTitre());
    	
    	ImageButton btn = (ImageButton) v.findViewById(R.id.imgCategorie);
		Drawable imgCategorie = getDrawableFromName(c.getIdImage());
		// If the icon cannot be found, the button keeps whatever background it already has.
		if(imgCategorie != null)
			btn.setBackgroundDrawable(imgCategorie);
		
		ImageButton btnSup = (ImageButton) v.findViewById(R.id.imgBtnSupCategorie);
		btnSup.setVisibility(View.GONE);
		
    	v.setOnClickListener(this);
    	btn.setTag(c);
    	btn.setOnClickListener(this);
		    
		return v;
	}
	
	public void onClick(View arg0)
	{
		// Only views tagged with a Categorie reach the listener; getView puts that tag on the icon
		// button of each row.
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
}
