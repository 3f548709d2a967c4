/*
 * Lists home menu categories, each row showing a name, an icon and a visibility checkbox, and
 * switches between a checkbox mode and a drag mode through the drapDrop flag read in getView.
 * Icons are resolved by name through reflection on R.drawable. Clicking a checkbox does not change
 * the category itself: it reports the requested state to the listener. removeItem, setList and
 * drapDrop only change adapter state and call no notify method, so the caller must refresh the
 * list afterwards.
 */
package com.teldatec.cdn.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.bean.CategorieMenuHome;

import java.util.List;

/**
 * 
 * Adapter personnalisation
 * 
 */
public class PersonnalisationAdapter extends BaseAdapter  {
	
	/**
	 * Categories en cours
	 */
	private List<CategorieMenuHome> mCurrentList; 
	
	/**
	 * Activité
	 */
	private Context mContext;
 
	/**
	 * Listener
	 */
	private PersonnalisationAdapterListener listener;

	/**
	 * Drap and drop active
	 */
	private boolean drapDrop;
	
	/**
	 * Constructeur
	 * @param catList
	 * @param context
	 * @param listener
	 */
	public PersonnalisationAdapter(List<CategorieMenuHome> catList, Context context, PersonnalisationAdapterListener listener) {
		this.mCurrentList = catList;
		this.mContext = context;
		this.listener = listener;
		this.drapDrop = false;
	}
	
	/**
	 * Retourne le drawable associé au nom
	 * @param name 
	 * @return drawable
	 */
	private Drawable getDrawableFromName(String name) {
		// -1 means no id was found; any exception from the reflective lookup, such as no field
		// with that name, is logged and leaves -1, so the method then returns null.
		int drawableId  = -1;
		
		try {
            // get image id
            drawableId = R.drawable.class.getField(name).getInt(null);
        } catch (Exception e) {
        	TeldatecLog.e("CDN", "Failure to get drawable id. " + e.getMessage());
        }

        Drawable id = null;

        // get image
        if (drawableId != -1) {
            id = mContext.getResources().getDrawable(drawableId);
        }

        return id;
	}
	
	/**
	 * Active le mode drap and drop
	 * @param etat
	 */
	public void drapDrop(boolean etat) {
		// Only stored here; rows change when getView next runs, so the list must be redrawn after
		// this call.
		this.drapDrop = etat;
	}

	@Override
	public int getCount() {
		// A null list is shown as zero rows.
		if (mCurrentList != null) {
			return mCurrentList.size();
		}
		return 0;
	}

	@Override
	public CategorieMenuHome getItem(int position) {
		if (mCurrentList != null) {
			// There is no range check, so position must be below getCount.
			return mCurrentList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Personnalisation de la vue
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// create view
		final View curView;
		
		// A new row is inflated only when nothing is recycled; in every branch below, visibility
		// and text color are set again, so a recycled row does not keep the previous mode's
		// layout.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService("layout_inflater");
			curView = inflater.inflate(R.layout.personnalisation_item, null);
			curView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
		} else {
			curView = convertView;
		}
		
		// bind view
		TextView name = (TextView)curView.findViewById(R.id.name);
		final ImageView imageView = (ImageView) curView.findViewById(R.id.imageCat);
		final LinearLayout layoutEtiquette = (LinearLayout) curView.findViewById(R.id.drag_handleImg);
		final LinearLayout layoutDragParent = (LinearLayout) curView.findViewById(R.id.separateur);
		final CheckBox checkBoxZoneValue = (CheckBox) curView.findViewById(R.id.checkBoxZoneValue);
		final View draghandle = curView.findViewById(R.id.drag_handle);
	
		// Affichage
		checkBoxZoneValue.setTag(getItem(position));
		// The checked state mirrors isVisible of the category at this position.
		checkBoxZoneValue.setChecked(getItem(position).isVisible());
		
		// The listener gets the negation of the current isVisible, e.g. a visible category gives
		// false. The adapter never changes the category itself, so the box matches the model again
		// only once the listener updates it and the row is rebound.
		checkBoxZoneValue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// inverse l'état de visibilité de la catégorie
				listener.checkCategorie((getItem(position).isVisible()) ? false : true ,(CategorieMenuHome)checkBoxZoneValue.getTag(), position);
			}
		});
		
		name.setText(getItem(position).getCategorieNamePers());

		// Either drawable is null when no field has that name; the ImageView then keeps its
		// current image.
		final Drawable imgActive = getDrawableFromName(getItem(position).getImagePersActive());
		final Drawable imgInactive = getDrawableFromName(getItem(position).getImagePersInactive());
		
		// Colors
		final int COLOR1 = mContext.getResources().getColor(R.color.blueDark);  // dark blue
		final int COLOR2 = mContext.getResources().getColor(R.color.disabledBluePeronnalisation); // désactivé
		
		// In drag mode the handle is shown and the checkbox hidden; the label area shows only for
		// visible categories.
		if (drapDrop) {
			// Afficher / masquer le drag_handle
			draghandle.setVisibility(View.VISIBLE);
			
			// check box
			checkBoxZoneValue.setVisibility(View.GONE);
			
			if (getItem(position).isVisible()) {
				layoutEtiquette.setVisibility(View.VISIBLE);
				name.setTextColor(COLOR1);
				
				if (imgActive != null) {
					imageView.setImageDrawable(imgActive);
				}
					
			} else {
				layoutEtiquette.setVisibility(View.GONE);
				name.setTextColor(COLOR2);
				
				if (imgInactive != null) {
					imageView.setImageDrawable(imgInactive);
				}
			}
			
		} else {
			// In normal mode the handle and label area are hidden and the checkbox is shown.
			draghandle.setVisibility(View.GONE);
			layoutEtiquette.setVisibility(View.GONE);
			
			// check box
			checkBoxZoneValue.setVisibility(View.VISIBLE);
			
			if (getItem(position).isVisible()) {
				name.setTextColor(COLOR1);

				if (imgActive != null) {
					imageView.setImageDrawable(imgActive);
				}
				
			} else {
				name.setTextColor(COLOR2);
				
				if (imgInactive != null) {
					imageView.setImageDrawable(imgInactive);
				}
			}
			
		}

		return curView;
	}
	
	/**
	 * Supprime l'élément à la position donnée
	 * @param position
	 */
	public void removeItem(int position) {
		if (mCurrentList != null) {				
			// Removes by index and shifts later items down; position must be in range.
			mCurrentList.remove(position);
		}
	}

	public void setList(List<CategorieMenuHome> list) {
		this.mCurrentList = list;
	}
	
	/**
	 * Callback for checkbox clicks; estCoche carries the requested new visibility, with the
	 * category and its row position.
	 */
	public interface PersonnalisationAdapterListener {
		public void checkCategorie(boolean estCoche, CategorieMenuHome depenseCashManagetemp, int position);
	}
}
