/*
 * PopupWindow that mirrors the PopupWindow constructors and, after each, calls setFlipping so the
 * popup shows and hides with the R.style.MyAnimation window animation.
 */
package com.teldatec.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import com.teldatec.utils.R;

public class FlippingPop extends PopupWindow {
	
	public FlippingPop(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipping(true);
	}

	/**
	 * A new animation style takes effect the next time the popup is shown or updated, so calling
	 * this while it is visible leaves the current animation in place.
	 */
	public void setFlipping(boolean b){
		setAnimationStyle(R.style.MyAnimation);
	}
	
	public FlippingPop(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setFlipping(true);
	}

	public FlippingPop(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setFlipping(true);
	}

	public FlippingPop() {
		super();
		setFlipping(true);
	}

	public FlippingPop(View contentView) {
		super(contentView);
		setFlipping(true);
	}

	public FlippingPop(int width, int height) {
		super(width, height);
		setFlipping(true);
	}

	public FlippingPop(View contentView, int width, int height) {
		super(contentView, width, height);
		setFlipping(true);
	}

	public FlippingPop(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		setFlipping(true);
	}

}
