/*
 * Shows a help page about dematerialisation in a WebView. It reads an HTML template from the app
 * assets and puts a localized description into it. If the asset can't be read, the bare
 * description string is shown instead. onCreateView inflates the layout and binds the views in
 * setupContent before initContent uses them. The back button closes the content.
 */
package com.teldatec.cdn.activity.frais.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.content.core.AContent;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import java.io.IOException;
import java.io.InputStream;

public class FraisDematerialisationContent extends AContent implements View.OnClickListener{
	View mOrigineView;
	WebView webViewDematrialisation;
	ImageButton btnRetour;
	
	/**
	 * Builds the page text, then locks dragging and loads it. The WebView field must already be
	 * bound by setupContent, or the listener and load calls fail.
	 */
	private void initContent(){
		InputStream InputStream;
		String texte = null;
		
		try {
			InputStream = getActivity().getAssets().open("dematerialisation.html");
			byte[] buffer = new byte[InputStream.available()];
			InputStream.read(buffer);
			InputStream.close();
			// Decodes the bytes with the platform default charset, not with the "utf-8" later
			// passed to loadDataWithBaseURL.
			texte = new String(buffer);
			
			// replaceAll treats both arguments as regex input, so every "DESCRIPTION" is replaced,
			// and a "$" or backslash in the resource text would be read as replacement syntax.
			texte = texte.replaceAll("DESCRIPTION", getResources().getString(R.string.frais_aide_dematerialisation));
			
		} catch (IOException e) {
			TeldatecLog.w(e);
			// On any read error the plain resource text is still loaded as HTML, so the page shows
			// without the template markup.
			texte = getResources().getString(R.string.frais_aide_dematerialisation);
		}
		
		
		
		// Returning true only for ACTION_MOVE consumes drag events, so the page can't be scrolled,
		// while taps still reach the WebView.
		webViewDematrialisation.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        return(event.getAction() == MotionEvent.ACTION_MOVE);
		    }
		});
		
		// Relative links and images in the HTML resolve under the assets "graph" folder; null
		// means no history URL.
		webViewDematrialisation.loadDataWithBaseURL("file:///android_asset/graph/",
				texte
		       , "text/html", "utf-8", null);
		
	}

	private void setupContent() {
		// Both lookups must succeed, since the click listener and initContent use these fields
		// without null checks.
		webViewDematrialisation = (WebView) mOrigineView.findViewById(R.id.webViewDematrialisation);
		btnRetour = (ImageButton) mOrigineView.findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is wired to this listener, so any other view is ignored.
		if(v == btnRetour){
			closeContent();
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mOrigineView = inflate(inflater, container, R.layout.content_frais_dematerialisation); 
        
		setupContent();
		
		initContent();
		
        FontUtils.applyCustomFont(mOrigineView, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
        
        return mOrigineView; 
        
	}

	

}
