/*
 * Builds the Norplus frame shared by the offers, favorites, cashback and info pages: a menu of
 * four buttons and a holder view. Each subclass calls this onCreateView first and then inflates
 * its own layout into the holder. A menu tap logs an analytics event, clears navigation history
 * back to home and opens the page for that tab. Favorites is limited to Norplus clients. The
 * concrete subclass type decides which tab is highlighted.
 */
package com.teldatec.cdn.activity.norplus.content;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;
import com.teldatec.cdn.activity.singleton.WebServiceSingleton;

import com.flurry.android.FlurryAgent;

public class NorplusMainContent extends AContent implements View.OnClickListener {

    /**
     * Package-private so subclasses in this package can inflate into the holder and look up their
     * own views.
     */
    View mViewMainContentNorplus;
    ViewGroup mSpecificContentHolder;
    LinearLayout layoutMenu;
    Button btnOffres, btnFav, btnCashBack, btnInfo;

    @Override
    public void onClick(View v) {
        if (v == btnOffres) {
            MainActivity.currentContext.removeHistoryToHome();
            FlurryAgent.logEvent(getActivity().getString(R.string.flurry_club_norplus_offres));
            goToPage(401);
        } else if (v == btnFav) {
            FlurryAgent.logEvent(getActivity().getString(R.string.flurry_club_norplus_favoris));
            if (ProfilSingletonV2.getInstance().isNorplusClient() == true) {
                MainActivity.currentContext.removeHistoryToHome();
                goToPage(402);
            } else {
                // Non-members get an alert. OK clears history to home, records page 404 in
                // history, then opens page 412, which is the page the agreement button of
                // NorplusInfosContent opens.
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
                dlgAlert.setMessage(getActivity().getResources().getString(R.string.attention_norplus));
                dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.currentContext.removeHistoryToHome();
                        MainActivity.currentContext.AddHistory(404, null);
                        goToPage(412);
                    }
                });
                dlgAlert.show();
            }

        } else if (v == btnCashBack) {
            FlurryAgent.logEvent(getActivity().getString(R.string.flurry_club_norplus_cashback));
            MainActivity.currentContext.removeHistoryToHome();
            goToPage(403);
        } else if (v == btnInfo) {
            FlurryAgent.logEvent(getActivity().getString(R.string.flurry_club_norplus_infos_club));
            MainActivity.currentContext.removeHistoryToHome();
            goToPage(404);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewMainContentNorplus = inflate(inflater, container, R.layout.norplus_main_content);
        mSpecificContentHolder = (ViewGroup) mViewMainContentNorplus.findViewById(R.id.norplus_content_holder);
        btnOffres = (Button) mViewMainContentNorplus.findViewById(R.id.btn_offres);
        btnFav = (Button) mViewMainContentNorplus.findViewById(R.id.btn_fav);
        btnCashBack = (Button) mViewMainContentNorplus.findViewById(R.id.btn_news);
        btnInfo = (Button) mViewMainContentNorplus.findViewById(R.id.btn_infos);
        layoutMenu = (LinearLayout) mViewMainContentNorplus.findViewById(R.id.layoutMenu);

        // listeners
        btnOffres.setOnClickListener(this);
        btnFav.setOnClickListener(this);
        btnCashBack.setOnClickListener(this);
        btnInfo.setOnClickListener(this);
        layoutMenu.setVisibility(View.VISIBLE);
        hideBackground();

        // The tab matching the concrete page is highlighted. Favorites, cashback and info are also
        // disabled so they cannot reopen themselves, while offers stays enabled and gets extra
        // padding.
        if (this instanceof NorplusOffresContent) {
            setImage(btnOffres, R.drawable.norplus_ico_offres_actif);
            btnOffres.setPadding(0, 10, 0, 5);
        }
        if (this instanceof NorplusFavorisContent) {
            btnFav.setEnabled(false);
            setImage(btnFav, R.drawable.norplus_ico_favoris_actif);
        }
        if (this instanceof NorplusCashBackContent) {
            btnCashBack.setEnabled(false);
            setImage(btnCashBack, R.drawable.norplus_ico_cash_back_actif);
        }
        if (this instanceof NorplusInfosContent) {
            btnInfo.setEnabled(false);
            setImage(btnInfo, R.drawable.norplus_ico_infos_actif);
        }

        // Called on every view creation, and its return value is not used here.
        WebServiceSingleton.getInstance().getNorplusConfigs();

        return mViewMainContentNorplus;
    }

    /**
     * Bounds must be set because setCompoundDrawables, unlike its intrinsic-bounds variant, draws
     * with the drawable's current bounds. The icon goes below the text, and the text turns white
     * on the framboise color.
     */
    void setImage(Button w, int id) {
        Drawable img = getResources().getDrawable(id);
        img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        w.setCompoundDrawables(null, null, null, img);
        w.setTextColor(Color.WHITE);
        w.setBackgroundColor(getResources().getColor(R.color.framboise));
    }

    @Override
    public void onResume() {
        // The keyboard is hidden on every resume, before the base class's own resume logic runs.
        hideKeyBoard();

        super.onResume();
    }
}
