/*
 * Lets the user enter an expense's total amount and, when the checkbox is ticked, split it into an
 * amount charged and an amount reimbursed that are kept summing to the total. The Depense comes
 * from the fragment arguments or saved state and fills the fields on resume. Text watchers on the
 * two split fields rewrite each other only while their own field has focus, so programmatic
 * updates do not bounce back. Changing the total's value clears the split. Focus listeners switch
 * each field between an editable form limited to 9 characters and a display form allowed 30.
 * Validation writes the amounts back into the Depense and hands it to the previous history entry's
 * bundle.
 */
package com.teldatec.cdn.activity.frais.content;

import static com.teldatec.cdn.activity.frais.FonctionsNote.getAfficheDecimal;
import static com.teldatec.cdn.activity.frais.FonctionsNote.getDoubleValue;
import static com.teldatec.cdn.activity.frais.FonctionsNote.getEditableDecimal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.content.core.HistoryElement;
import com.teldatec.cdn.activity.frais.FonctionsNote;
import com.teldatec.cdn.activity.frais.bean.Categorie;
import com.teldatec.cdn.activity.frais.bean.Depense;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

public class FraisMontantContent extends AContent implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, View.OnFocusChangeListener {

	EditText editTextTotal, editTextCharge, editTextRembourse;
	Button btnValider;
	View layoutSplit;
	ImageButton btnRetour;
	CheckBox checkbox;

	View mOriginalContentView;

	/**
	 * Default empty expense; setExtra replaces it when the arguments or saved state hold a
	 * "depense" entry.
	 */
	Depense depense = new Depense();

	/**
	 * Watchers des edittext en fonction de leur modification.
	 */
	String totalBeforeChanged;

	/**
	 * Recomputes the reimbursed amount as total minus the typed charge.
	 */
	TextWatcher chargeWatcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		public void afterTextChanged(Editable s) {

			// The reimbursed field is updated with setText, which fires rembourseWatcher; that
			// watcher returns here because its field lacks focus, so the two watchers never loop.
			if (!editTextCharge.hasFocus())
				return;

			try {
				// Montant à charge
				int nbrChar = s.length();
				double charge = getDoubleValue(s.toString());
				// Valeur du TTC récupéré dans l'éditText du TTC
				double ttc = Double.valueOf(getDoubleValue(editTextTotal.getText().toString()));
				// calcul de la valeur à insérer dans case de remboursement
				double modif_remb = ttc - charge;

				// An empty reimbursed field counts as 0 for the comparison below.
				double remboursement = editTextRembourse.getText().length() > 0 ? Double
						.valueOf(getDoubleValue(editTextRembourse.getText().toString())) : 0;

				// Example: total 100 and charge typed 30 give 70; if the reimbursed field already
				// reads 70, nothing is rewritten and its cursor is kept.
				if (remboursement != modif_remb) {
					editTextRembourse.setText(getAfficheDecimal(modif_remb));
				}
			} catch (Exception e) {
				// Any exception is logged and swallowed, so a bad entry leaves the other field as
				// it was.
				TeldatecLog.w(e);
			}
		}
	};

	/**
	 * Mirror of chargeWatcher: recomputes the charge as total minus the typed reimbursement, and
	 * runs only while the reimbursed field has focus.
	 */
	TextWatcher rembourseWatcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		public void afterTextChanged(Editable s) {
			if (!editTextRembourse.hasFocus())
				return;

			try {
				// montant à rambourser
				int nbrChar = s.length();
				double remboursement = getDoubleValue(s.toString());
				// Récupération valeur du TTC
				double ttc = Double.valueOf(getDoubleValue(editTextTotal.getText().toString()));
				// calcul de la valeur à insérer dans case de charge
				double modif_charge = ttc - remboursement;

				double charge = editTextCharge.getText().length() > 0 ? Double
						.valueOf(getDoubleValue(editTextCharge.getText().toString())) : 0;

				if (charge != modif_charge) {
					String valeur = getAfficheDecimal(modif_charge);
					// A null formatted value is skipped rather than written into the field.
					if (valeur != null) {
						editTextCharge.setText(valeur);
					}
				}
			} catch (Exception e) {
				TeldatecLog.w(e);
			}
		}
	};

	/**
	 * Clears both split fields whenever the total's numeric value changes, because the old split
	 * would no longer add up.
	 */
	TextWatcher totalWatcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Captures the text before the edit so afterTextChanged can compare old and new
			// values.
			totalBeforeChanged = editTextTotal.getText().toString();
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			try {
				// Both sides are compared in display form, so a reformat by the focus listener
				// (for example from editable to display form) keeps the split and only a real
				// value change clears it.
				if (!TextUtils.equals(getAfficheDecimal(totalBeforeChanged),
						getAfficheDecimal(editTextTotal.getText().toString()))) {
					editTextCharge.setText("");
					editTextRembourse.setText("");
				}
			} catch (NumberFormatException e) {
				TeldatecLog.w(e);
			}
		}
	};

	@Override
	public void onResume() {
		initContent();
		MainActivity.currentContext.showKeyBoard(editTextTotal);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onResume();
	}

	private void initContent() {
		// Depuis les données existantes
		if (depense.getCharge() > 0) {
			checkbox.setChecked(true);
			layoutSplit.setVisibility(View.VISIBLE);
		}
		// Registered after the setChecked above, so restoring the checkbox does not run the fade
		// animation or reformat the total.
		checkbox.setOnCheckedChangeListener(this);
		// Gestion du total
		if (depense.getTotal() > 0)
			editTextTotal.setText(getAfficheDecimal(depense.getTotal()));
		// Gestion de la charge
		if (depense.getCharge() > 0)
			editTextCharge.setText(getAfficheDecimal(depense.getCharge()));
		// Gestion du remboursement
		if (depense.getRembourse() > 0)
			editTextRembourse.setText(getAfficheDecimal(depense.getRembourse()));
	}

	/**
	 * Must run after the layout is inflated, since every view is looked up in
	 * mOriginalContentView.
	 */
	private void setupContent() {

		btnRetour = (ImageButton) mOriginalContentView.findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(this);

		layoutSplit = mOriginalContentView.findViewById(R.id.layoutSplit);

		editTextTotal = (EditText) mOriginalContentView.findViewById(R.id.editTextTotal);
		editTextCharge = (EditText) mOriginalContentView.findViewById(R.id.editTextCharge);
		editTextRembourse = (EditText) mOriginalContentView.findViewById(R.id.editTextRembourse);

		btnValider = (Button) mOriginalContentView.findViewById(R.id.btnValider);
		btnValider.setOnClickListener(this);

		checkbox = (CheckBox) mOriginalContentView.findViewById(R.id.checkBox1);

		editTextCharge.addTextChangedListener(chargeWatcher);
		editTextRembourse.addTextChangedListener(rembourseWatcher);

		editTextCharge.setOnFocusChangeListener(this);
		editTextRembourse.setOnFocusChangeListener(this);

		editTextTotal.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				EditText editText = (EditText) v;

				if (!hasFocus) {
					// A LengthFilter also applies to setText, so the limit is widened to 30 before
					// the longer display form is written below.
					editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });

					// The distance check applies only to mileage categories that have both a
					// distance and a rate set.
					if (depense.getCategorie() != null && depense.getCategorie().getOptions() == Categorie.OPTIONS.KILOMETRAGE
							&& depense.getCategorie().getKilometrage() != null
							&& depense.getCategorie().getKilometrageIndemnites() != null) {
						try {
							Double kilometrage = FonctionsNote.getDoubleValue(depense.getCategorie().getKilometrage());
							Double indemnite = FonctionsNote.getDoubleValue(depense.getCategorie()
									.getKilometrageIndemnites());
							Double total = FonctionsNote.getDoubleValue(editTextTotal.getText().toString());

							// Example: 120 km at 0.5 gives 60; a total of 60 raises no warning, 65
							// does. The comparison is exact, with no tolerance.
							double test = kilometrage * indemnite;

							if (test != total) {
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setMessage("Attention, le montant TTC ne correspond plus à la distance parcourue multipliée par vos indemnités kilométriques.");
								builder.setPositiveButton("Ok", new AlertDialog.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
									}
								});
								builder.show();
							}
						} catch (Exception e) {
							TeldatecLog.w(e);
						}
					}

					// Writing the display form fires totalWatcher, which keeps the split as long
					// as the value is unchanged.
					editText.setText(getAfficheDecimal(editText.getText().toString()));
				} else {
					// The editable form is written before the limit is narrowed to 9, so the
					// existing text is not cut by the filter.
					editText.setText(getEditableDecimal(editText.getText().toString()));
					editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
					editText.setSelection(editText.getText().length());
				}
			}
		});

		editTextTotal.addTextChangedListener(totalWatcher);

		// Done hides the keyboard and widens the limit to 30; returning true consumes the action.
		editTextCharge.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					MainActivity.currentContext.hideKeyBoard();
					editTextCharge.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
					return true;
				}
				return false;
			}
		});
		editTextRembourse.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					MainActivity.currentContext.hideKeyBoard();
					editTextRembourse.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
					return true;
				}
				return false;
			}
		});
		editTextTotal.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					TeldatecLog.d("AAA", "IME action done");
					MainActivity.currentContext.hideKeyBoard();
					editTextTotal.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
					return true;
				}
				return false;
			}
		});

		editTextCharge.setOnClickListener(this);
		editTextRembourse.setOnClickListener(this);
		editTextTotal.setOnClickListener(this);
	}

	/**
	 * Fades the split section in or out over 300 ms. It becomes visible when the fade-in starts
	 * and is removed only when the fade-out ends.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == checkbox) {
			if (isChecked) {
				final AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
				animation1.setDuration(300);
				animation1.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {
						layoutSplit.setVisibility(View.VISIBLE);
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
					}
				});
				layoutSplit.startAnimation(animation1);
			} else {
				final AlphaAnimation animation = new AlphaAnimation(1f, 0f);
				animation.setDuration(300);
				animation.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						layoutSplit.setVisibility(View.GONE);
					}
				});
				layoutSplit.startAnimation(animation);
			}

			// Normalises the total text, with an empty total becoming "0,00". Any failure is
			// ignored and the field is left as it was.
			try {

				if (editTextTotal.getText().toString().length() == 0) {
					editTextTotal.setText("0,00");
				} else {
					editTextTotal.setText(FonctionsNote.getDecimalToString(editTextTotal.getText().toString()));
				}

			} catch (Exception e) {

			}

		}
	}

	/**
	 * Validate saves the amounts and closes. Clicking an edit field restores its 9-character input
	 * limit.
	 */
	public void onClick(View v) {
		if (v == btnValider) {
			// Récupération du total
			if (editTextTotal.getText().toString().length() > 0) {
				double total = getDoubleValue(editTextTotal.getText().toString());
				if (!checkbox.isChecked()) {
					// Without a split, the whole total is reimbursed and the charge is 0; the
					// arguments are total, reimbursement, charge, as on the split branch.
					depense.setMontants(total, total, 0);
				} else {
					double charge = getDoubleValue(editTextCharge.getText().toString());
					double remboursement = FonctionsNote.getDoubleValue(editTextRembourse.getText().toString());
					// With the split open, both amounts at zero blocks validation and keeps the
					// screen open.
					if (charge == 0 && remboursement == 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage("Veuillez saisir un montant à rembourser (TTC).");
						builder.setPositiveButton("OK", null);
						builder.show();
						return;
					}

					depense.setMontants(total, remboursement, charge);
				}
			}

			// The entry at order 1 receives the Depense under "depense", the same key setExtra
			// reads.
			HistoryElement element = MainActivity.currentContext.getHistoryByOrder(1);
			if (element != null) {
				element.getBundle().putSerializable("depense", depense);
			}

			closeContent();

		} else if (v == btnRetour)
			closeContent();
		else if (v == editTextCharge)
			editTextCharge.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
		else if (v == editTextRembourse)
			editTextRembourse.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
		else if (v == editTextTotal) {
			// A click on a field that is already focused re-narrows its limit to 9, undoing the 30
			// set by the Done action.
			TeldatecLog.d("AAA", "clicked editTextTotal");
			editTextTotal.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
		}

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Application du layout partiel.
		mOriginalContentView = inflate(inflater, container, R.layout.content_frais_montant);

		// Arguments are applied first and saved state second, so a restored Depense overrides the
		// one passed in.
		setExtra(getArguments());

		setExtra(savedInstanceState);

		setupContent();

		// Modifie la police par défaut avec la fonte HelveticaNeueMed
		FontUtils.applyCustomFont(mOriginalContentView, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()),
				FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));

		return mOriginalContentView;
	}

	/**
	 * Focus handler for the charged and reimbursed fields: the editable form with a 9-character
	 * limit while focused, the display form with a 30-character limit otherwise.
	 */
	public void onFocusChange(View v, boolean hasFocus) {

		EditText editText = (EditText) v;

		if (hasFocus) {

			// The field already has focus here, so this setText runs its watcher, which may
			// rewrite the other split field from the total.
			editText.setText(FonctionsNote.getEditableDecimal(editText.getText().toString()));
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });

			editText.setSelection(editText.getText().length());

		} else {
			// Widened before the display text is written, since the filter applies to setText.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
			editText.setText(FonctionsNote.getAfficheDecimal(editText.getText().toString()));

		}
	}

	/**
	 * Replaces the Depense only when the bundle is non-null and holds a "depense" entry; otherwise
	 * the current one is kept.
	 */
	public void setExtra(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.get("depense") != null)
				depense = (Depense) savedInstanceState.getSerializable("depense");
		}
	}

	/**
	 * Stores the current Depense under "depense" in the given bundle, or in a new one when given
	 * null.
	 */
	private Bundle getExtra(Bundle bundle) {
		if (bundle == null)
			bundle = new Bundle();

		bundle.putSerializable("depense", depense);
		return bundle;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the Depense into outState before the superclass saves, so setExtra can restore it
		// in onCreateView.
		getExtra(outState);
		super.onSaveInstanceState(outState);
	}

}
