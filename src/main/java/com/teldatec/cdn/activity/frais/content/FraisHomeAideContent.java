/*
 * Shows the help tab of the expenses home screen. On each resume the shared menu marks this tab as
 * active. One button opens the dematerialisation info page (page 304). The other builds an HTML
 * recommendation e-mail and hands it to sendMail. That e-mail fills placeholders in a string
 * resource with the app name and with store links, and it adds the current user's name when a user
 * is known.
 */
package com.teldatec.cdn.activity.frais.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.adapter.JustificatifsATraiterAdapter;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.frais.bean.InfoUser;
import com.teldatec.cdn.activity.frais.views.FraisHomeMenuView;
import com.teldatec.cdn.activity.singleton.InfoUserSingleton;

public class FraisHomeAideContent extends AContent implements View.OnClickListener {
	
	View 				mOriginalContentView;
	FraisHomeMenuView 	layoutMenu;
	ConstraintLayout 		btnRecommanderApp;
	ConstraintLayout 		btnInfoDematerialisation;
	JustificatifsATraiterAdapter adapter;
	FraisHomeMenuView.Listener  listener;
	
	/**
	 * Called from onResume rather than onCreateView, so the menu highlight is restored every time
	 * this content comes back to the front.
	 */
	private void initContent(){
		layoutMenu.initView(FraisHomeMenuView.currentContent.AIDE);
		
	}


	private void setupContent() {
		layoutMenu = (FraisHomeMenuView) mOriginalContentView.findViewById(R.id.layoutMenu);
		btnRecommanderApp = (ConstraintLayout) mOriginalContentView.findViewById(R.id.btnRecommanderApp);
		btnInfoDematerialisation = (ConstraintLayout) mOriginalContentView.findViewById(R.id.btnInfoDematerialisation);
		
		btnRecommanderApp.setOnClickListener(this);
		btnInfoDematerialisation.setOnClickListener(this);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mOriginalContentView = inflate(inflater, container, R.layout.content_frais_home_aide); 
		
		setupContent();
		
		hideKeyBoard();
		
	    return mOriginalContentView; 
	}

	@Override
	public void onClick(View v) {
		
		// Only the two buttons are registered on this listener; a click on anything else does
		// nothing.
		if(v == btnInfoDematerialisation){
			goToPage(304);
		}else{
			if(v == btnRecommanderApp){
				String nomBanque = getResources().getString(R.string.app_name);

				// The Android link is built from the running app's own package name, so the same
				// code points to whichever package is installed. The second link comes from a
				// string resource.
				String lien =  "Application Android : <a href=\"https://play.google.com/store/apps/details?id=" + getActivity().getApplication().getPackageName() +
						"\">https://play.google.com/store/apps/details?id=" + getActivity().getApplication().getPackageName() + "</a><br>"
						+ "Application iPhone : <a href=\"" + getActivity().getString(R.string.url_reco_iphone) + "\">"+getActivity().getString(R.string.url_reco_iphone)+"</a>";

				String corpMail = getResources().getString(R.string.frais_aide_recommander_app);

				// The placeholders are replaced in order with regex semantics, so any "$" or
				// backslash in the app name or links would be read as replacement syntax.
				corpMail = corpMail.replaceAll("NomBanque", nomBanque);

				corpMail = corpMail.replaceAll("LienAppAndroid", lien);
				// The body is sent as HTML, where raw newlines collapse into spaces, so each one
				// becomes a <br> tag; the inserted link text contains none.
				corpMail = corpMail.replaceAll("\n","<br>");


				InfoUser infoUser = InfoUserSingleton.getInstance().getInfoUser();
				// The signature is added only when the singleton holds a user. A null name becomes
				// an empty string, so a user with a surname but no first name gives the surname
				// followed by a single space.
				if(infoUser != null){
					corpMail += "<br><br>";

					corpMail += infoUser.getNom() != null?infoUser.getNom():"";
					corpMail += " " + (infoUser.getPrenom() != null?infoUser.getPrenom():"");
				}

				// The subject carries the app name, and the body is wrapped in html and body tags;
				// the first and last arguments are passed as empty strings.
				sendMail("", "Découvrez l'application " + nomBanque,"<html><body>" + corpMail + "</body></html>", "");
				
			}
		}
	}

	@Override
	public void onResume() {
		// Menu state is refreshed before the base class resume runs.
		initContent();
		super.onResume();
	}

	public void setListener(FraisHomeMenuView.Listener listener) {
		this.listener = listener;
	}

}
