/*
 * Shows the cashback section inside the shared Norplus menu frame by embedding a web view fragment
 * that loads a page built from the configured web service base URL plus a fixed path.
 */
package com.teldatec.cdn.activity.norplus.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.teldatec.cdn.activity.R;
import com.ixrito.plugincdnwebview.WebviewCDNPlugin;
import com.ixrito.plugincdnwebview.navigation.WebViewController;

public class NorplusCashBackContent extends NorplusMainContent {

    protected static final String TAG = "NorplusCashBackContent";
    private WebViewController webViewController;

    protected final String CASHBACK_ENDURL = "/icd/zpb_clubetoile/index.html";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base class must run first: it creates mSpecificContentHolder, into which this page's
        // layout is inflated, and that layout holds the container the fragment is placed in.
        super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.layout_norplus_cashback_content, mSpecificContentHolder, true);

        String url = WebviewCDNPlugin.getConfiguration("wsBaseUrl") + CASHBACK_ENDURL;

        webViewController = new WebViewController();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        webViewController.setArguments(bundle);


        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.containerCashBack, webViewController);
        ft.commit();

        return mViewMainContentNorplus;
    }
}
