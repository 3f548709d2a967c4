/*
 * Shows the travel-order help page inside the shared foreign-travel frame. onCreateView lets
 * EtrangerMainContent build the frame, then inflates this page's layout into the frame's holder
 * and binds its views. Every onResume rebuilds the page text, which depends on whether the profile
 * has an agency phone number. When a number exists, a phone row is filled and aligned right;
 * otherwise the row is hidden and a different string is used. The chosen string is wrapped in an
 * HTML page that declares two bundled fonts, and the page is shown in a WebView.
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
import com.ixrito.composer.coreapi.views.utils.FontUtils;

public class EtrangerInfosVoyageCommandeContentEnt extends EtrangerMainContent implements View.OnClickListener
{
     WebView txtDesc;
     TelephoneItem numberTel;
     ImageButton btnRetour;
    
     
    
    private void initContent(){
        String desc = null ;
    
        // A null number and an empty number both count as no agency.
        if (ProfilSingletonV2.getInstance().getAgenceTelephone()!=null && ProfilSingletonV2.getInstance().getAgenceTelephone().length() != 0)
        {
            desc = getResources().getString( R.string.etranger_infos_voyage_commande_agence_existe );
            numberTel.setText(this, "Contacter mon agence",Utile.getFormattedPhone( ProfilSingletonV2.getInstance().getAgenceTelephone()),
                    getString(R.string.flurry_pae_appel_agence),
                    getString(R.string.flurry_pae_appel_agence_confirme));
            numberTel.alignDroite(true);
        }
        else
        {
            numberTel.setVisibility(View.GONE);
            desc = getResources().getString( R.string.etranger_infos_voyage_commande_agence_no_existe );
        }
        
        // The resource string marks tags with _1_ and _2_ instead of angle brackets, so the
        // replaceAll calls turn, for example, _1_b_2_Agence_1_/b_2_ into <b>Agence</b> before it
        // is embedded. The font URLs are relative, so they resolve only against the asset base URL
        // passed to loadDataWithBaseURL below.
        String summary =
                "<html><style>" +
                "@font-face {" +
                "font-family: 'SuperFonteBold';" +
                "src: url(\"HELVETICALTSTD-BOLD.OTF\") format(\"opentype\");" +
                "}" +
                "@font-face {" +
                "font-family: 'SuperFonte';" +
                "src: url(\"HELVETICALTSTD-ROMAN.OTF\") format(\"opentype\");" +
                "}" +
                "</style><body style=\"font-family: 'SuperFonte', Verdana, sans-serif; font-size:12px;\"><p align='justify'>"+ desc.replaceAll("_1_", "<").replaceAll("_2_", ">")
                + "</p></body></html>";
    	// Only on API level 19 is the WebView height forced to wrap its content; every other level
    	// keeps the height from the layout.
    	if (Build.VERSION.SDK_INT == 19)
        {
            ViewGroup.LayoutParams params = txtDesc.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            txtDesc.setLayoutParams(params);
        }
        txtDesc.loadDataWithBaseURL("file:///android_asset/", summary, "text/html", "utf-8", null);
    }
    
    private void setupContent(){
        
        txtDesc =  (WebView)mViewMainContentEtranger.findViewById(R.id.txtDesc);
        numberTel = (TelephoneItem) mViewMainContentEtranger.findViewById(R.id.numberTel);
        btnRetour = (ImageButton) mViewMainContentEtranger.findViewById(R.id.btnRetour);
        btnRetour.setOnClickListener(this);
        
    }
    /*
    * (non-Javadoc)
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
    @Override
    public void onClick(View v)
    {
        if(v == btnRetour)
            closeContent();
        super.onClick(v);
    }
    
    /*
    * (non-Javadoc)
    * @see com.teldatec.cdn.activity.content.core.AContent#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
    */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Must run first, because it inflates the frame and sets mSpecificContentHolder and
        // mViewMainContentEtranger, which the next three lines use.
        super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate( R.layout.etranger_infos_voyage_commande_content_ent, mSpecificContentHolder, true );
        setupContent();
        FontUtils.applyCustomFont( mViewMainContentEtranger, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()) );
        return mViewMainContentEtranger;
    }
    
    /*
    * (non-Javadoc)
    * @see com.teldatec.cdn.activity.etranger.content.EtrangerMainContent#onResume()
    */
    @Override
    public void onResume()
    {
        // Runs before super.onResume and relies on setupContent having bound numberTel and txtDesc
        // during onCreateView.
        initContent();
        super.onResume();
    }
}
