/*
 * A touch listener that darkens a view while it is pressed and dims it when disabled. It applies a
 * PorterDuff color filter to the view's background and, unless turned off, to its ImageView
 * drawable or TextView compound drawables. onTouch sets the press filter on DOWN and clears it on
 * UP or CANCEL, then passes the event to an optional wrapped listener whose return value decides
 * whether the event is consumed. setEnabled acts on the view given to the constructor, not on the
 * view passed to onTouch.
 */
package com.teldatec.cdn.activity.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ClickEffect implements View.OnTouchListener {
	private View targetView;
	private View.OnTouchListener listener = null;
	private boolean applyToSrcs = true;
	private int pressFilterColor = 0xFF999999;
	private PorterDuff.Mode pressFilterMode = PorterDuff.Mode.MULTIPLY;
	private int disabledFilterColor = 0x99999999;
	private PorterDuff.Mode diabledFilterMode = PorterDuff.Mode.DST_IN;

	public ClickEffect(View targetView) {
		this(targetView, null, true);
	}

	public ClickEffect(View targetView, View.OnTouchListener listener) {
		this(targetView, listener, true);
	}

	public ClickEffect(View targetView, boolean colorFilterOnSrcs) {
		this(targetView, null, colorFilterOnSrcs);
	}

	public ClickEffect(View targetView, View.OnTouchListener listener,
			boolean colorFilterOnSrcs) {
		this.targetView = targetView;
		this.listener = listener;
		this.applyToSrcs = colorFilterOnSrcs;
	}

	/**
	 * Permet de preciser quoi faire quand le bouton est clique
	 * 
	 * @param listener
	 *            nouvel ecouteur
	 */
	public void setTouchListener(View.OnTouchListener listener) {
		this.listener = listener;
	}

	/**
	 * Retire l'ecouteur du bouton
	 */
	public void removeListener() {
		this.listener = null;
	}

	/**
	 * Permet de choisir si l'effet click doit etre applique aux images
	 * 
	 * @param apply
	 *            true pour appliquer
	 */
	public void setApplyToSrc(boolean apply) {
		this.applyToSrcs = apply;
	}

	/**
	 * mutate() gives each drawable its own state, so the filter does not spread to other views
	 * sharing the same resource. Clearing removes any filter, the disabled one included.
	 */
	private void updateFilter(boolean set, View v, int col, PorterDuff.Mode mode) {
		if (applyToSrcs) {
			if (v instanceof TextView) {
				for (Drawable srcs : ((TextView) v).getCompoundDrawables())
					if (srcs != null)
						if (set)
							srcs.mutate().setColorFilter(col, mode);
						else
							srcs.mutate().clearColorFilter();
			} else if (v instanceof ImageView) {
				Drawable srcs = ((ImageView) v).getDrawable();
				if (srcs != null)
					if (set)
						srcs.mutate().setColorFilter(col, mode);
					else
						srcs.mutate().clearColorFilter();
			}
		}

		Drawable d = v.getBackground();
		if (d != null)
			if (set)
				d.mutate().setColorFilter(col, mode);
			else
				d.mutate().clearColorFilter();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// DOWN sets the press filter; UP and CANCEL clear it.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			updateFilter(true, v, pressFilterColor, pressFilterMode);
		else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL)
			updateFilter(false, v, pressFilterColor, pressFilterMode);

		// Without a wrapped listener, false is returned so the view's own click handling still
		// runs.
		if (listener != null)
			return listener.onTouch(v, event);
		return false;
	}

	/**
	 * Disabling applies the DST_IN filter with a translucent color. Enabling clears every filter
	 * on the target view.
	 */
	public void setEnabled(boolean enabled) {
		// Affiche les vues comme disabled
		updateFilter(!enabled, targetView, disabledFilterColor,
				diabledFilterMode);

		targetView.setEnabled(enabled);
	}

	public void setColorForFilter(int color) {
		this.pressFilterColor = color;
	}
}
