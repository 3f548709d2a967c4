/*
 * Shows one settings row with a title and one of two input fields. When initView gets
 * isChampIdentKilom true, it shows a decimal field limited to 7 characters; otherwise it shows a
 * text field limited to 40. getValue reads the same field that initView chose. Tapping the row
 * focuses that field and opens the keyboard through MainActivity.currentContext, and the Done
 * action closes the keyboard again.
 */
package com.teldatec.cdn.activity.frais.views;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;

public class FraisReglageZoneView extends RelativeLayout implements View.OnClickListener, TextView.OnEditorActionListener {
	Context context;

	RelativeLayout layoutParent;
	LinearLayout layoutParentMarg;


	TextView txtZoneText;
	EditText txtZoneValue, editTxtZoneValueDouble; 
	LinearLayout layoutZoneValueDouble;

	boolean isChampIdentKilom;

	public FraisReglageZoneView(Context context) {
		super(context);

		setupView(context);
	}

	public FraisReglageZoneView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FraisReglageZoneView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setupView(context);
	}

	private void setupView(Context context) {
		this.context = context;

		LayoutInflater li= LayoutInflater.from(getContext());
		// The layout is inflated without a parent, so it joins this view only through the addView
		// at the end of setupView.
		View view = li.inflate(R.layout.view_frais_reglage_zone, null);

		txtZoneText = (TextView) view.findViewById(R.id.txtZoneText); 
		txtZoneValue = (EditText) view.findViewById(R.id.txtZoneValue); 
		editTxtZoneValueDouble = (EditText) view.findViewById(R.id.editTxtZoneValueDouble);

		layoutParent = (RelativeLayout) 	view.findViewById(R.id.layoutParent);
		layoutZoneValueDouble = (LinearLayout) 	view.findViewById(R.id.layoutZoneValueDouble);

		layoutParentMarg = (LinearLayout) view.findViewById(R.id.layoutParentMarg);

		TeldatecLog.d("ZONEVIEW","setwilnotdraw(true)");

		layoutParent.setOnClickListener(this);

		/* Listener qui remplace les , et les . selon le focus */
		editTxtZoneValueDouble.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// While the field has focus, its decimal separator is a dot; on leaving, it
				// becomes a comma. For example, "12,5" is edited as "12.5" and shown again as
				// "12,5". Empty text is left untouched.
				if(editTxtZoneValueDouble.getText().length() != 0) {
					// Arrivé dans l'EditText
					if(hasFocus) {
						editTxtZoneValueDouble.setText(editTxtZoneValueDouble.getText().toString().replace(",", "."));
					} else {
						// Sortis de l'EditText
						editTxtZoneValueDouble.setText(editTxtZoneValueDouble.getText().toString().replace(".", ","));
					}
				}
			}
		});
		
		txtZoneValue.setOnEditorActionListener(this);
		editTxtZoneValueDouble.setOnEditorActionListener(this);

		// Attribut spéfique utilisé pour le layout (pour la mise à jour de taille en dessous)
		layoutParentMarg.setTag("minHeight:26");
		layoutParent.setTag(456452747, true);

		addView(view);
	}

	/**
	 * Reads whichever field initView made active; before initView the flag is false, so the text
	 * field is read.
	 */
	public String getValue() {
		return isChampIdentKilom ? editTxtZoneValueDouble.getText().toString() : txtZoneValue.getText().toString();
	}

	public void initView(String titre, String value, boolean isChampIdentKilom) {
		this.isChampIdentKilom = isChampIdentKilom;
		if(isChampIdentKilom) {
			layoutZoneValueDouble.setVisibility(View.VISIBLE);
			txtZoneValue.setVisibility(View.GONE);

			// A null value leaves the current text in place rather than clearing it.
			if(value!=null)editTxtZoneValueDouble.setText(value);
			// setFilters replaces any filters set earlier, so repeated initView calls still leave
			// exactly one length limit.
			editTxtZoneValueDouble.setFilters(new InputFilter[] {new InputFilter.LengthFilter(7) });


		} else {
			layoutZoneValueDouble.setVisibility(View.GONE);

			if(value!=null)	txtZoneValue.setText(value);
			txtZoneValue.setFilters(new InputFilter[] {new InputFilter.LengthFilter(40) });
		}


		txtZoneText.setText(titre);
	}

	@Override
	public void onClick(View view) {
		if(isChampIdentKilom) {
			editTxtZoneValueDouble.requestFocus();
			MainActivity.currentContext.showKeyBoard(editTxtZoneValueDouble);
		} else {
			txtZoneValue.requestFocus();
			MainActivity.currentContext.showKeyBoard(txtZoneValue);
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning true consumes only the Done action; any other action returns false, so default
		// handling goes on.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			MainActivity.currentContext.hideKeyBoard();
			return true;
		} else {
			return false;
		}
	}

}
