/*
 * Shows a fixed conditions text in a WebView and records that it was accepted. setupContent builds
 * the HTML and fills the [BANQUE] and [TENU] placeholders from string resources. It loads the page
 * with the app's assets as base so the @font-face files resolve, and it blocks all touches on the
 * WebView. Tapping the accept button writes READ_CONDITIONS_DOC as "1" through Utile.writeFile and
 * then opens page 27.
 */
package com.teldatec.cdn.activity.etranger.content;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

public class EtrangerDocsConditionsContent extends EtrangerMainContent {

    Button btnAcceptConditions;
    WebView webConditions;

    private void initContent() {

    }

    private void setupContent() {
        webConditions = (WebView) mViewMainContentEtranger.findViewById(R.id.webConditions);
        String htmlPart1 = "<html>";
        String htmlstyle = "<style>@font-face {font-family: 'SuperFonteBold';src: url(\"HELVETICALTSTD-BOLD.OTF\") format(\"opentype\");}@font-face {font-family: 'SuperFonte';src: url(\"HELVETICALTSTD-ROMAN.OTF\") format(\"opentype\");}</style>";
        String htmlPart2 = "<body style=\"margin:0px; padding:0px; font-family: 'SuperFonte', Verdana, sans-serif;\"><p style=\"font-size:12px;\" align='justify'>";
        // The middle paragraph uses 'SuperFonteBold' and a b tag; the bracketed tokens are
        // placeholders that are replaced below.
        String htmlPart3 = "Vous disposez dans cette application d\u2019un espace s\u00e9curis\u00e9 afin de stocker vos documents importants (passeport, visa, permis de conduire \u2026).</p><p style=\"font-size:12px; font-family: 'SuperFonteBold', Verdana, sans-serif;\" align='justify'><b>Cet espace est s\u00e9curis\u00e9 par un code d\u2019acc\u00e8s \u00e0 4 chiffres.</b></p><p style=\"font-size:12px; \" align='justify'>En cas de perte ou de vol de votre Smartphone, [BANQUE] ne peut \u00eatre [TENU] pour responsable de l'acc\u00e8s par un tiers aux donn\u00e9es personnelles pr\u00e9sentes dans cet espace de stockage et de leur utilisation.";
        String htmlPart4 = "</p></body></html>";
        String html = htmlPart1 + htmlstyle + htmlPart2 + htmlPart3 + htmlPart4;
        // String.replace substitutes every occurrence, so the token text must not appear anywhere
        // else in the HTML; both values come from string resources.
        html = html.replace("[BANQUE]", getActivity().getResources().getString(R.string.etranger_conditions_bank_name));
        html = html.replace("[TENU]", getActivity().getResources().getString(R.string.etranger_conditions_tenu));

        // On API 19 only, the WebView height becomes WRAP_CONTENT so it takes the height of its
        // content.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams params = webConditions.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            webConditions.setLayoutParams(params);
        }

        webConditions.loadDataWithBaseURL("file:///android_asset/",  html, "text/html", "utf-8",null);
        // Returning true consumes every touch, so the text can't be scrolled or tapped inside the
        // WebView.
        webConditions.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //We make WebView unscrollable/unswipable
                return true;
            }
        });

        btnAcceptConditions = (Button) mViewMainContentEtranger.findViewById(R.id.btnAcceptConditions);
        btnAcceptConditions.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The flag is written before goToPage(27); super.onClick then runs for this view and every
        // other one.
        if (v == btnAcceptConditions) {
            Utile.writeFile("READ_CONDITIONS_DOC", "1");
            goToPage(27);
        }

        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.etranger_docs_conditions, mSpecificContentHolder, true);
        setupContent();

        FontUtils.applyCustomFont(mViewMainContentEtranger, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
        return mViewMainContentEtranger;
    }

    @Override
    public void onResume() {
        initContent();
        super.onResume();
    }
}
