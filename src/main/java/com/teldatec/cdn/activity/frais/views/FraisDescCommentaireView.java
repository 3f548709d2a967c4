/*
 * Shows an optional comment text inside an inflated layout and reports a tap anywhere on the view
 * to an AjouterDepenseListener. The constructors inflate the layout and bind the child views. The
 * comment text is set or hidden only when setListener supplies the message, so until then the text
 * view shows whatever the layout defines.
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
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.content.listener.AjouterDepenseListener;

public class FraisDescCommentaireView extends RelativeLayout implements View.OnClickListener {
	Context context;
	
	LinearLayout layoutParent, layoutGrandParent;
	
	TextView txtCommentaire, txtCommentaireTitre; 

	String message;
	
	AContent oldContent;
	AjouterDepenseListener listener;
	
	public FraisDescCommentaireView(Context context,
			AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FraisDescCommentaireView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView(context); 
	}
	
	/**
	 * A null or zero-length message clears the text and uses GONE so the empty row takes no space;
	 * any other message is shown unchanged. The fields are bound in setupView, so this must run
	 * after it.
	 */
	private void initView() {
		if(message == null || message.length() == 0) {
			txtCommentaire.setText("");
			txtCommentaire.setVisibility(View.GONE);
		} else {
			txtCommentaire.setText(message);
			txtCommentaire.setVisibility(View.VISIBLE);
		}
	}
	
	private void setupView(Context context) {
		this.context = context;
		
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater)getContext().getSystemService(inflater);
        li.inflate(R.layout.view_frais_desc_commentaire, this);
		
        txtCommentaire = (TextView) findViewById(R.id.txtCommentaire); 
        txtCommentaireTitre = (TextView) findViewById(R.id.txtCommentaireTitre); 
        
        layoutParent = (LinearLayout) findViewById(R.id.layoutParent);
        
        // The listener is set on this view itself, so a tap anywhere inside it reaches onClick.
        setOnClickListener(this);
		
		layoutGrandParent = (LinearLayout) findViewById(R.id.layoutGrandParent);
		
		// A keyed tag and the plain string tag are stored apart, so layoutGrandParent keeps both.
		layoutGrandParent.setTag(456452747, true);
		layoutParent.setTag("minHeight:29");
		layoutGrandParent.setTag("minHeight:47");
	}

	@Override
	public void onClick(View view) {
		if(listener != null) listener.onClickCommentaire();
	}

	/**
	 * The message is applied right away, so calling this again with a new message refreshes the
	 * text.
	 */
	public void setListener(AjouterDepenseListener listener, String message) {
		this.listener = listener;
		this.message = message;
		
		initView();
	}
}
