/*
 * Displays a title and value pair, set through setTitre and setValue, and forwards taps on its
 * inner layoutParent to AjouterDepenseListener.OnClickTVA. The layout is inflated into this view
 * during construction, so the setters work any time after that.
 */
package com.teldatec.cdn.activity.frais.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.content.listener.AjouterDepenseListener;

public class FraisDescTVAView extends RelativeLayout implements View.OnClickListener {
	Context context;
	
	LinearLayout layoutParent, layoutParentMarg;
	
	TextView titre, value; 

	
	AjouterDepenseListener listener;
	
	public FraisDescTVAView(Context context,
			AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FraisDescTVAView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView(context); 
	}
	
	private void setupView(Context context) {
		this.context = context;
		
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater)getContext().getSystemService(inflater);
        li.inflate(R.layout.view_frais_desc_tva, this);
		
        titre = (TextView) findViewById(R.id.frais_desc_tva_title); 
        value = (TextView) findViewById(R.id.frais_desc_tva_value); 
        
        layoutParent = (LinearLayout) findViewById(R.id.layoutParent);
        layoutParentMarg = (LinearLayout) findViewById(R.id.layoutParentMarg);
        
        // Only layoutParent gets the click listener, so taps on parts of the view outside it are
        // not forwarded.
        layoutParent.setOnClickListener(this);
		
        layoutParentMarg.setTag("minHeight:29");
        layoutParent.setTag("minHeight:47");
        // layoutParent carries both the plain string tag from the previous line and this keyed
        // boolean tag; neither overwrites the other.
        layoutParent.setTag(456452747, true);
	}

	@Override
	public void onClick(View view) {
		// A tap is ignored until setListener has supplied a listener.
		if(listener != null) listener.OnClickTVA();
	}

	public void setListener(AjouterDepenseListener listener) {
		this.listener = listener;
	}

	public void setTitre(String titre) {
		this.titre.setText(titre);
	}

	public void setValue(String value) {
		this.value.setText(value);
	}

}
