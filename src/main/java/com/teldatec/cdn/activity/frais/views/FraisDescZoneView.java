/*
 * Builds one configurable row of an expense form: a title, a value, and optionally images or a
 * checkbox, arranged by calling style with a styleZoneText. Construction inflates the layout and
 * then runs initView, which hides the images and the checkbox. style then only makes the needed
 * children visible, so an image id given to setImgZoneValue must be set before style for it to be
 * used. Taps on layoutParent reach the listener with this view as the argument, so one listener
 * can tell rows apart.
 */
package com.teldatec.cdn.activity.frais.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.content.listener.AjouterDepenseListener;
import com.teldatec.cdn.activity.frais.ConfigFrais;
import com.teldatec.cdn.activity.frais.bean.Categorie;

public class FraisDescZoneView extends RelativeLayout implements View.OnClickListener {
	Context context;
	
	LinearLayout layoutParent;
	
	
	RelativeLayout layoutIMG_TITRE_VALUE;
	LinearLayout layoutIMGVALUE;
	
	TextView txtZoneText, txtZoneValue, txtValueCategorie; 
	ImageView imgZoneText, imgZoneValue;
	ImageView imgCategorie;
	CheckBox checkBoxZoneValue;
	
	/**
	 * Drawable resource id used by the TITRE_IMG and IMG_VALUE styles; it stays 0 until
	 * setImgZoneValue is called.
	 */
	int idImgZoneValue;
	
	boolean isCreated;
	
	AContent oldContent;
	AjouterDepenseListener listener;
	
	public FraisDescZoneView(Context context,
			AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FraisDescZoneView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView(context); 
		initView();
	}
	
	public enum styleZoneText {
		IMG_TITRE_VALUE,
		TITRE_VALUE,
		TITRE_IMG,
		IMG_VALUE,
		TITRE_CHECKBOX,
		
	}
	
	public enum styleZoneLayout {
		LAYOUT_LONG,
		LAYOUT_COURT,
	}
	
	styleZoneLayout myStyleZoneLayout;
	
	private void setupView(Context context) {
		this.context = context;
		
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater)getContext().getSystemService(inflater);
        li.inflate(R.layout.view_frais_desc_zone, this);
		
        layoutIMG_TITRE_VALUE = (RelativeLayout) findViewById(R.id.layoutIMG_TITRE_VALUE);
        layoutIMGVALUE = (LinearLayout) findViewById(R.id.layoutIMGVALUE);
        
        txtZoneText = (TextView) findViewById(R.id.txtZoneText); 
        imgZoneText = (ImageView) findViewById(R.id.imgZoneText); 
        
        txtZoneValue = (TextView) findViewById(R.id.txtZoneValue); 
        imgZoneValue = (ImageView) findViewById(R.id.imgZoneValue); 
        
        /*IMAGE TYPE NOTE*/
        layoutParent = (LinearLayout) findViewById(R.id.layoutParent);
        imgCategorie = (ImageView) findViewById(R.id.imgCategorie); 
        txtValueCategorie = (TextView)findViewById(R.id.txtValueCategorie);
        checkBoxZoneValue = (CheckBox)findViewById(R.id.checkBoxZoneValue);
        
        myStyleZoneLayout = styleZoneLayout.LAYOUT_LONG;
        
        layoutParent.setOnClickListener(this);
		
        layoutIMG_TITRE_VALUE.setTag("minHeight:29");
        layoutIMGVALUE.setTag("minHeight:29");
        layoutParent.setTag(456452747, true);
	}

	/**
	 * Public so that a row can be reset. It empties both texts but leaves the visibility of the
	 * title and value views unchanged.
	 */
	public void initView() {
		txtZoneText.setText("");
		txtZoneValue.setText("");
		imgZoneText.setVisibility(View.GONE);
		imgZoneValue.setVisibility(View.GONE);
		checkBoxZoneValue.setVisibility(View.GONE);
	}
	
	/**
	 * Margins and sizes here are raw pixels. LayoutParams in this class means
	 * RelativeLayout.LayoutParams, so txtZoneText and imgZoneValue must have a RelativeLayout
	 * parent or the cast fails.
	 */
	public void style(styleZoneText style) {
		switch(style) {
		case IMG_TITRE_VALUE : {		
			imgZoneText.setVisibility(View.VISIBLE);
			txtZoneText.setVisibility(View.VISIBLE);
			txtZoneValue.setVisibility(View.VISIBLE);
		} break;
			
		case TITRE_VALUE : {		
			LayoutParams params = (LayoutParams)txtZoneText.getLayoutParams();
			params.leftMargin = 19;
			
			txtZoneText.setVisibility(View.VISIBLE);
			txtZoneValue.setVisibility(View.VISIBLE);
		} break;
		
		case TITRE_IMG : {
			LayoutParams params = (LayoutParams)txtZoneText.getLayoutParams();
			params.leftMargin = 19;
			
			txtZoneText.setVisibility(View.VISIBLE);
			
			imgZoneValue.setVisibility(View.VISIBLE);
			// While idImgZoneValue is still 0, setBackgroundResource removes any background
			// instead of failing.
			imgZoneValue.setBackgroundResource(idImgZoneValue);
		} break;
		
		// Switches from the title row to the image-and-value layout; the image is sized and set
		// only when a non-zero id was given.
		case IMG_VALUE : {
			layoutIMGVALUE.setVisibility(View.VISIBLE);
			layoutIMG_TITRE_VALUE.setVisibility(View.GONE);
			
			if(idImgZoneValue != 0) {
				LayoutParams layoutParams = (LayoutParams)imgZoneValue.getLayoutParams();
				layoutParams.width = 79;
				layoutParams.height = 27;
				
				imgZoneValue.setBackgroundResource(idImgZoneValue);
			}
		} break;
		
		case TITRE_CHECKBOX : {
			LayoutParams params = (LayoutParams)txtZoneText.getLayoutParams();
			params.leftMargin = 19;
			
			txtZoneText.setVisibility(View.VISIBLE);
			
			checkBoxZoneValue.setVisibility(View.VISIBLE);
		} break;
		}
	}
	
	/**
	 * Exposes the checkbox so callers can read or change its checked state once TITRE_CHECKBOX has
	 * shown it.
	 */
	public CheckBox checkBoxZoneValue() {
		return checkBoxZoneValue;
	}

	@Override
	public void onClick(View view) {
		if(listener != null) listener.onClickElement(this);
	}

	public void setListener(AjouterDepenseListener listener) {
		this.listener = listener;
	}

	public void setTitre(String titre) {
		txtZoneText.setText(titre);
	}

	public void setValue(String value) {
		// Long values are cut to 20 characters plus an ellipsis. For example, a 26-letter string
		// becomes its first 20 letters followed by "...", 23 characters in all. A null value is
		// passed straight to setText.
		if(value != null && value.length()>20) {
			value = value.subSequence(0, 20) + "...";
		} 
		
		txtZoneValue.setText(value);
	}

	public void setImgZoneValue(int imgId) {
		idImgZoneValue = imgId;
	}
	
	public void setNoteTypeImgValue(Categorie categorie) {
		
		// The drawable is looked up by the category's name. If none is found, imgCategorie keeps
		// its previous background, while the title is always replaced.
		Drawable dr = ConfigFrais.getDrawableFromName(categorie.getIdImageEtatBleu());
		if(dr!=null){
			imgCategorie.setBackgroundDrawable(dr);
		}
		
		
		txtValueCategorie.setText(categorie.getTitre());
	}

	public void styleLayout(styleZoneLayout myStyleZoneLayout) {
		this.myStyleZoneLayout = myStyleZoneLayout;
	}
}
