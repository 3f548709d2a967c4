/*
 * Shows a list of embassies, one row each with city and type. It turns raw touch events on a row
 * into a press highlight and a click callback. getView stores the item as the tag of the row
 * layout and registers the adapter itself as that layout's touch listener, and onTouch reads the
 * item back from the tag. Only the constructor taking a listener sets context, which onTouch uses
 * to load colours.
 */
package com.teldatec.cdn.activity.etranger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.etranger.bean.Ambassade;
import com.teldatec.cdn.activity.etranger.listener.AmbassadeInterface;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

public class AmbassadeAdapter extends ArrayAdapter<Ambassade> implements View.OnTouchListener{
	
	static final int mTextViewResourceId = R.layout.item_ambassades;
	
	/**
	 * Used only by onTouch to resolve colours; it stays null with the (Context, int) constructor.
	 */
	Context context = null;
	
	/**
	 * Receives the tapped embassy; it may be null, in which case touches only highlight the row.
	 */
	AmbassadeInterface listener = null;
	
	public AmbassadeAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public AmbassadeAdapter(Context ctx,AmbassadeInterface isListener)
	{
		this(ctx, mTextViewResourceId);
		
		context = ctx;
		listener = isListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(getContext()).inflate(mTextViewResourceId, parent, false);
		}
		TextView txtVille = (TextView) convertView.findViewById(R.id.txtVille);
		TextView txtType = (TextView) convertView.findViewById(R.id.txtType);
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.layoutParent);
		// The tag is reset on every bind because recycled rows would otherwise point to the item
		// they showed before.
		layout.setTag(getItem(position));
		layout.setOnTouchListener(this);
		txtVille.setText(getItem(position).getVille());
		txtType.setText(getItem(position).getType());
		FontUtils.applyCustomFont(txtVille,FontUtils.TYPEFACE.HelveticaNeuelMedEx(getContext()),(FontUtils.TYPEFACE.HelveticaNeuelMedEx(getContext())));
		FontUtils.applyCustomFont(txtType,FontUtils.TYPEFACE.HelveticaNeuelEx(getContext()),(FontUtils.TYPEFACE.HelveticaNeuelEx(getContext())));
		return convertView;
	}
	
	// Listener
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false passes events for untagged views on to other handlers. For tagged rows
		// the method returns true, which consumes the whole gesture, and consuming DOWN is what
		// makes UP arrive here.
		if(v.getTag() == null || !(v.getTag() instanceof Ambassade))return false;
		
		LinearLayout layout = (LinearLayout) v;
		int action = event.getAction();
		if(action == MotionEvent.ACTION_DOWN){
			layout.setBackgroundColor(context.getResources().getColor(R.color.gris_claire));
		}else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP){
			layout.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		
		// Only UP fires the callback. A gesture the list takes over for scrolling ends in CANCEL,
		// which restores white without a click.
		if(action == MotionEvent.ACTION_UP && listener != null )
			listener.onClickAmbassade((Ambassade) v.getTag());
		
		return true;
	}
	

}
