/*
 * Builds a compound row by inflating the horaire_line layout into this LinearLayout and keeping
 * references to its two TextViews, so callers can set a label, an hours string and one text color
 * for both. Every constructor ends by calling init, so the setters work as soon as the view is
 * created.
 */
package com.teldatec.cdn.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;

public class HoraireLine extends LinearLayout {

	int mResourceId = R.layout.horaire_line;
	TextView detailsAgence_label_horaire;
	TextView detailsAgence_horaire;

	public HoraireLine(Context context) {
		super(context);
		init();
	}

	/**
	 * This method start the binding between the custom xml layout an the object
	 * instance views
	 */
	private void init() {
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		// Passing this as the root attaches the inflated children directly to this view, which is
		// what lets the findViewById calls below find both TextViews.
		mInflater.inflate(mResourceId, this);
		detailsAgence_label_horaire = (TextView) findViewById(R.id.detailsAgence_label_horaire);
		detailsAgence_horaire = (TextView) findViewById(R.id.detailsAgence_horaire);
	}

	public void setHoraire(String horaire) {
		detailsAgence_horaire.setText(horaire);
	}

	public void setLabel(String label) {
		detailsAgence_label_horaire.setText(label);
	}

	/**
	 * One color goes to both the label and the value so the whole row stays uniform.
	 */
	public void setTextColor(int color) {
		detailsAgence_label_horaire.setTextColor(color);
		detailsAgence_horaire.setTextColor(color);
	}

	public HoraireLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();

	}

	public HoraireLine(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();

	}

}
