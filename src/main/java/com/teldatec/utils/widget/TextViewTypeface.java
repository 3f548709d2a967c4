/*
 * TextView with the same two-level font choice as the edit field: the instance normal/bold pair
 * first, then class-wide defaults, with isBold picking the face. Its static defaults are separate
 * fields, so fonts set here do not reach EditTextTypeface. Constructors read the bold bit of
 * android:textStyle outside the layout editor, then call init to apply the font.
 */
package com.teldatec.utils.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewTypeface extends TextView {

	protected static Typeface defaultTypeface;
	protected static Typeface defaultTypefaceBold;
	
	protected Typeface typeface;
	protected Typeface typefaceBold;
	

    boolean isBold = false;
    
    public TextViewTypeface(Context context) {
        super(context);
        init();
    }

    public TextViewTypeface(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            int textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
            isBold = (textStyle & Typeface.BOLD) != 0;
        }
        init();
    }

    public TextViewTypeface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            int textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
            isBold = (textStyle & Typeface.BOLD) != 0;
        }
        init();

    }
    
    /**
     * Sets only the shared pair; existing views pick it up on their next applyFont, for example
     * through setBold.
     */
    public static void setDefaultTypeFace(Typeface normal, Typeface bold){
    	defaultTypeface = normal;
    	defaultTypefaceBold = bold;
    }

    /**
     * A null face at both levels leaves whatever typeface the TextView already had.
     */
    public void applyFont() {
    	if(isBold){
    		if(typefaceBold != null){
    			setTypeface(typefaceBold);
    		}else if(defaultTypefaceBold != null){
    			setTypeface(defaultTypefaceBold);
    		}
    	}else{
    		if(typeface != null){
    			setTypeface(typeface);
    		}else if(defaultTypeface != null){
    			setTypeface(defaultTypeface);
    		}
    	}
    }

    protected void init() {
    	applyFont();
    }

    public boolean isBold() {
		return isBold;
	}

	public void setBold(boolean isBold) {
		this.isBold = isBold;
		applyFont();
	}
	
	public void setTypeFace(Typeface normal, Typeface bold){
    	this.typeface = normal;
    	this.typefaceBold = bold;
    	applyFont();
    }

}
