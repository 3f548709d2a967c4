/*
 * Lists the offers the user saved as favorites, read from a private serialized file, inside the
 * shared Norplus menu frame. On view creation setupContent loads the list, drops offers that ended
 * more than ten days ago and reverses the rest for display. It writes the file back only when
 * something was dropped. An empty or unreadable list shows a non-interactive HTML message in a web
 * view instead. Tapping an offer opens its detail page with the offer and a favorites flag, but
 * only while the offer has not yet ended.
 */
package com.teldatec.cdn.activity.norplus.content;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.norplus.adapter.ListOffresAdapter;
import com.teldatec.cdn.activity.norplus.adapter.listener.ListOffresAdapterListener;
import com.teldatec.cdn.activity.norplus.bean.Offre;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class NorplusFavorisContent extends NorplusMainContent implements AdapterView.OnItemClickListener, ListOffresAdapterListener {

    private ArrayList<Offre> offers;
    private ListView offersListView;
    private Date today;
    private Date tenDaysAgo;
    /**
     * Set by loadOffersFromFile when it prunes an expired offer, and tells setupContent that the
     * file must be rewritten.
     */
    private boolean isUpdated;

    public NorplusFavorisContent() {
        this.isUpdated = false;
    }

    /**
     * Renders text as one HTML paragraph in the given web view, with the size in px, a bold or
     * regular asset font, and centered or justified alignment. The markers _1_ and _2_ in the text
     * become < and >, so stored strings can carry tags.
     */
    private void getStringWebView(int taille, WebView web, boolean gras, boolean centre, String texte) {

        texte = texte.replaceAll("_1_", "<");
        texte = texte.replaceAll("_2_", ">");
        String textFonte;
        if (gras == true) {
            textFonte = "SuperFonteBold";
        } else {

            textFonte = "SuperFonte";
        }

        String textPosition;
        if (centre == true) {
            textPosition = "center";
        } else {
            textPosition = "justify";
        }

        String html = "<html><style>@font-face {font-family: 'SuperFonteBold';src: url(\"HELVETICALTSTD-BOLD.OTF\") format(\"opentype\");}@font-face {font-family: 'SuperFonte';src: url(\"HELVETICALTSTD-ROMAN.OTF\") format(\"opentype\");}</style><body style=\"margin:0px; padding:0px; font-family: '"
                + textFonte + "', Verdana, sans-serif; font-size:" + taille + "px;" + "\"><p align=" + "'" + textPosition
                + "'" + ">" + texte + "</p></body></html>";
        String mime = "text/html";
        String encoding = "utf-8";
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams params = web.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            web.setLayoutParams(params);

        }

        // The asset base URL lets the relative font file names in the @font-face rules resolve
        // from the app's assets.
        web.loadDataWithBaseURL("file:///android_asset/", html, mime, encoding, null);
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Offre> loadOffersFromFile() {

        ArrayList<Offre> offersMem;
        ObjectInputStream ois;
        try {
            ois = new ObjectInputStream(getActivity().openFileInput("save_offers.bin"));
            offersMem = (ArrayList<Offre>) ois.readObject();
            int i = 0, length = offersMem.size();

            // The index advances only when nothing is removed, since a removal shifts the next
            // item into slot i. Example: [A expired, B, C expired] removes A (length 2), keeps B
            // (i=1), removes C (length 1), leaving [B].
            while (i < length) {
                if (offersMem.get(i).getDateFin().before(tenDaysAgo)) {
                    offersMem.remove(i);
                    length -= 1;
                    isUpdated = true;

                } else {
                    i++;
                }
            }

            return offersMem;
        } catch (Exception e) {
            TeldatecLog.w(e);
        }
        return null;
    }

    private void saveOffersInFile() {
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(getActivity().openFileOutput("save_offers.bin", Context.MODE_PRIVATE));
            // offers is shown newest first; the file keeps them oldest first
            ArrayList<Offre> fileOrder = new ArrayList<Offre>(offers);
            Collections.reverse(fileOrder);
            oos.writeObject(fileOrder);
            oos.flush();
            oos.close();

        } catch (Exception e) {
            TeldatecLog.i("Serialization Save Error : ", e.getMessage());
            TeldatecLog.w(e);
        }

    }

    private void setupContent() {
        today = new Date();
        // 864000000 ms is 10 × 24 × 3600 × 1000, which is ten days.
        tenDaysAgo = new Date(today.getTime() - 864000000);

        offers = loadOffersFromFile();
        // The file keeps items oldest first; reversing shows the newest first.
        if (offers != null)
            Collections.reverse(offers);

        if (offers == null || offers.size() <= 0) {
            WebView txtNoFavoris = (WebView) mViewMainContentNorplus.findViewById(R.id.txt_no_favoris);
            // Both touch listeners return true and so consume every touch, which means the
            // empty-state message cannot be scrolled or interacted with.
            txtNoFavoris.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }

            });
            ScrollView scrollView = (ScrollView) mViewMainContentNorplus.findViewById(R.id.scrollViewTxtVide);
            scrollView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            getStringWebView(12, txtNoFavoris, true, false, getResources().getString(R.string.aucun_favoris));

            scrollView.setVisibility(View.VISIBLE);
            txtNoFavoris.setVisibility(View.VISIBLE);
        }
        // The adapter is built even when the list is null or empty, with favorites mode on, and
        // this fragment serves as its listener.
        ListOffresAdapter offersAdapter = new ListOffresAdapter(offers, getActivity(), this);
        offersAdapter.setFavoris(true);
        offersListView = (ListView) mViewMainContentNorplus.findViewById(R.id.list_offres);
        offersListView.setOnItemClickListener(this);
        offersListView.setAdapter(offersAdapter);

        // A save happens only after a prune during loading, and it writes the list back in file
        // order.
        if (isUpdated)
            this.saveOffersInFile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        inflater.inflate(R.layout.norplus_favoris_content, mSpecificContentHolder, true);

        setupContent();

        return mViewMainContentNorplus;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == offersListView) {
            // check Expiration Date
            if (offers.get(position).getDateFin().after(today)) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("offre", offers.get(position));
                bundle.putBoolean("fromFav", true);
                goToPage(421, bundle);
            }
        }

    }

    @Override
    public void getMoreOffers(int lastIDServer, int lastIDFav) {
        // not implemented in Favorites
    }
}
