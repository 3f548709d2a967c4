/*
 * Shows the ordering information page: a resource text rendered in a WebView, plus an agency call
 * entry when the profile has an agency phone number. initContent runs in every onResume, so the
 * text and the phone entry follow the current profile each time the screen returns. Only the back
 * button is handled here.
 */
package com.teldatec.cdn.activity.etranger.content;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.etranger.widget.TelephoneItem;
import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;
import com.teldatec.cdn.activity.statiq.Utile;

public class EtrangerInfosVoyageCommandeContent extends EtrangerMainContent implements View.OnClickListener {
	
	WebView txtDesc;
	TelephoneItem numberTel;
	ImageButton btnRetour;
	
	private void setupContent() {
		txtDesc = (WebView) mViewMainContentEtranger.findViewById(R.id.txtDesc);
		numberTel = (TelephoneItem) mViewMainContentEtranger.findViewById(R.id.numberTel);
		
		btnRetour = (ImageButton) mViewMainContentEtranger.findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(this);
	}
	
	/**
	 * The description resource is chosen by whether the profile has an agency phone, and the phone
	 * row is hidden when it has none.
	 */
	private void initContent() {
		String desc = "";
		
		if (ProfilSingletonV2.getInstance().getAgenceTelephone() != null && ProfilSingletonV2.getInstance().getAgenceTelephone().length() != 0) {
			desc = getResources().getString(R.string.etranger_infos_voyage_commande_agence_existe);
			numberTel.setText(this, "Contacter mon agence", Utile.getFormattedPhone(ProfilSingletonV2.getInstance().getAgenceTelephone()) , getString(R.string.flurry_pae_appel_agence), getString(R.string.flurry_pae_appel_agence_confirme));
			numberTel.alignDroite(true);
		} else {
			numberTel.setVisibility(View.GONE);
			desc = getResources().getString(R.string.etranger_infos_voyage_commande_agence_no_existe);
		}	
		
		// In the resource strings, _1_ and _2_ stand in for < and >. Replacing them turns the text
		// into HTML markup. The font files named in @font-face are resolved against the asset base
		// URL passed below.
		String contentPage = "<html><style>@font-face {font-family: 'SuperFonteBold';src: url(\"HELVETICALTSTD-BOLD.OTF\") format(\"opentype\");}@font-face {font-family: 'SuperFonte';src: url(\"HELVETICALTSTD-ROMAN.OTF\") format(\"opentype\");}</style>" +
				"<body style=\"font-family: 'SuperFonte', Verdana, sans-serif; font-size:12px;\">" +
				"<p align='justify'>" + desc.replaceAll("_1_", "<").replaceAll("_2_", ">") + "</p>" + "</body></html>";

		// Only on API level 19 is the WebView height switched to wrap its content. Other levels
		// keep the height from the layout.
		if (Build.VERSION.SDK_INT == 19) {
			ViewGroup.LayoutParams params = txtDesc.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			txtDesc.setLayoutParams(params);
		}

		txtDesc.loadDataWithBaseURL("file:///android_asset/", contentPage, "text/html", "utf-8", null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.etranger_infos_voyage_commande_content, mSpecificContentHolder, true);
		setupContent();
		return mViewMainContentEtranger;
	}
	
	@Override
	public void onResume() {
		// The content is built here rather than in onCreateView, so it is refreshed on every
		// resume.
		initContent();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v == btnRetour) {
			closeContent();
		}
		super.onClick(v);
	}
}
