/*
 * Base page for the foreign-travel section. It inflates a frame with a three-button menu and an
 * empty holder, and subclasses call its onCreateView first and then inflate their own layout into
 * that holder. Each menu button clears the history back to home, logs an analytics event and opens
 * another page. After building the frame, onCreateView styles it from the page's runtime class.
 * The button for the current section is disabled and highlighted, and a set of detail pages hide
 * the menu entirely and show separators instead.
 */
package com.teldatec.cdn.activity.etranger.content;

import com.flurry.android.FlurryAgent;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.singleton.WebServiceEtrangerAssistanceSingleton;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;


public class EtrangerMainContent extends AContent implements
	android.view.View.OnClickListener {

	ViewGroup mSpecificContentHolder;
	View mViewMainContentEtranger;

	Button cbConvertisseur;
	Button cbPratique;

	Button cbAssistance;

	LinearLayout layoutMenu;

	/**
	 * True only when the environment configuration equals PRO_PRI. A null configuration gives
	 * false, because equals is called on the literal.
	 */
	protected boolean isPripro(){
		String config = TeldatecFeaturesPlugin.getConfiguration("environment");
		return "PRO_PRI".equals(config);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v == cbConvertisseur) {
			MainActivity.currentContext.removeHistoryToHome();
			FlurryAgent.logEvent( getString(R.string.flurry_pae_convertisseur) );
			// Navigation happens before the connection check, so an offline user still changes
			// page and only then sees the alert, which has a single OK button and no action.
			goToPage(4);

			if (!Utile.checkConnection()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
					MainActivity.currentContext.getContext());
				builder.setMessage(R.string.etranger_alert_no_connection);
				builder.setPositiveButton(R.string.bouttonOk, null);
				builder.show();
			}
		} else if (v == cbPratique) {
			MainActivity.currentContext.removeHistoryToHome();
			FlurryAgent.logEvent( getString(R.string.flurry_pae_infos_voyages) );
			goToPage(31);
		} else if (v == cbAssistance) {
			MainActivity.currentContext.removeHistoryToHome();
			FlurryAgent.logEvent( getString(R.string.flurry_pae_assistance) );
			goToPage(40);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.teldatec.cdn.activity.content.core.AContent#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		mViewMainContentEtranger = inflate(inflater, container,
			R.layout.etranger_main_content);

		mSpecificContentHolder = (ViewGroup) mViewMainContentEtranger
			.findViewById(R.id.etranger_content_holder);

		cbConvertisseur = (Button) mViewMainContentEtranger
			.findViewById(R.id.cbConvertisseur);
		cbPratique = (Button) mViewMainContentEtranger
			.findViewById(R.id.cbPratique);
		cbAssistance = (Button) mViewMainContentEtranger
			.findViewById(R.id.cbAssistance);
		layoutMenu = (LinearLayout) mViewMainContentEtranger
			.findViewById(R.id.layoutMenu);

		cbConvertisseur.setOnClickListener(this);
		cbPratique.setOnClickListener(this);
		cbAssistance.setOnClickListener(this);

		// The menu is visible by default; only the subclass list further down hides it.
		layoutMenu.setVisibility(View.VISIBLE);

		// On its own page, each section button is disabled so tapping it does nothing, and it
		// switches to the active icon, a framboise background and white text.
		if (this instanceof EtrangerConvertisseurContent) {
			cbConvertisseur.setEnabled(false);
			changeDrawableSize(cbConvertisseur, R.drawable.etranger_ico_convertisseur_actif, 1);
			cbConvertisseur
				.setBackgroundColor(ContextCompat.getColor(getContext(),
					R.color.framboise));
			cbConvertisseur.setTextColor(Color.WHITE);
		}
		// The menu-hiding branch is chained to this check with else, so it is skipped for any page
		// that is an EtrangerHomeInfosVoyage.
		if (this instanceof EtrangerHomeInfosVoyage) {
			cbPratique.setEnabled(false);
			changeDrawableSize(cbPratique, R.drawable.etranger_ico_infos_actif, 1 );
			cbPratique.setBackgroundColor(ContextCompat.getColor(getContext(),
				R.color.framboise));
			cbPratique.setTextColor(Color.WHITE);

		} else if (this instanceof EtrangerListCategoriesContent
			|| this instanceof EtrangerAssistanceCentreOppositionContent
			|| this instanceof EtrangerAssistanceCentreOppositionContentEnt
			|| this instanceof EtrangerAssistanceAssuranceContent
			|| this instanceof EtrangerAssistanceOppositionCarteContent
			|| this instanceof EtrangerAssistanceInfosCarteContent
			|| this instanceof EtrangerAssistanceAssuranceContentEnt
			|| this instanceof EtrangerInfosVoyageAmbassades
			|| this instanceof EtrangerInfosVoyageCommandeContent
			){
			layoutMenu.setVisibility(View.GONE);
			showSeparator();//Affiche les separators
		}
		if (this instanceof EtrangerHomeAssistanceContent) {
			cbAssistance.setEnabled(false);
			changeDrawableSize(cbAssistance, R.drawable.etranger_ico_assistance_actif, 1);
			cbAssistance.setBackgroundColor(ContextCompat.getColor
					(getContext(), R.color.framboise));
			cbAssistance.setTextColor(Color.WHITE);

		}
        WebServiceEtrangerAssistanceSingleton.getInstance().getNumber();
		return mViewMainContentEtranger;
	}

	/*
	 * (non-Javadoc)
	 * @see com.teldatec.cdn.activity.content.core.AContent#onResume()
	 */
	@Override
	public void onResume() {
		// Subclasses here call super.onResume after their own setup, so the keyboard is hidden
		// after their content is rebuilt.
		hideKeyBoard();
		super.onResume();
	}

	/**
	 * Sets the drawable's bounds to its intrinsic size times scaleFactor, truncated to int, then
	 * places it below the text and clears the other three sides. For example, a 48 by 45 icon with
	 * factor 1.5 gets bounds of 72 by 67. The bounds must be set first, because
	 * setCompoundDrawables uses them as given, unlike the intrinsic-bounds variant.
	 */
	void changeDrawableSize(Button cb, int resourceImg, double scaleFactor)
	{
		Drawable buttonDrawable = ContextCompat.getDrawable(getContext(), resourceImg);
		buttonDrawable.setBounds(0, 0, (int) (buttonDrawable.getIntrinsicWidth() * scaleFactor), (int) (buttonDrawable.getIntrinsicHeight() * scaleFactor));
		cb.setCompoundDrawables(null, null, null, buttonDrawable);
	}
}
