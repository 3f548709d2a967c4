/*
 * Home screen with four shortcut buttons that log an analytics event and then open a page by its
 * number. Home menu clicks pass their id straight through as the page number. The advisor button
 * first checks the stored profile: with no advisor it offers, in a dialog, to open the accounts
 * page instead. Each resume also clears stored offer and filter data and the offers image cache.
 */
package com.teldatec.cdn.activity.content;

import com.flurry.android.FlurryAgent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.ContentActivity;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.component.menuHome.OnMenuHomeListener;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.frais.ImportExportData;
import com.teldatec.cdn.activity.norplus.adapter.ListOffresAdapter;
import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;


public class HomeContent extends AContent implements OnMenuHomeListener, View.OnClickListener {
    // region Interface

    public interface Listener extends AContent.Listener{}

    // endregion

    // region View
    protected Button bt_solde;
    protected Button bt_compte;
    protected Button bt_virement;
    protected Button bt_conseiller;
    protected ImageButton banner;
    // endregion

    // region Utils
    void changeDrawableSize(Button button, int drawableId, double percentage) {
        Drawable iconDraw = ContextCompat.getDrawable(getContext(), drawableId);
        iconDraw.setBounds(0, 0, (int) (iconDraw.getIntrinsicWidth() * percentage), (int)(iconDraw.getIntrinsicHeight() * percentage));
        button.setCompoundDrawables(null, iconDraw, null, null);
    }
    // endregion

    // region Navigation methods
    protected void enableInterac() {
        // listeners
        bt_solde.setOnClickListener(this);
        bt_compte.setOnClickListener(this);
        bt_virement.setOnClickListener(this);
        bt_conseiller.setOnClickListener(this);
    }
    // endregion

    // region Overrides methods
    @Override
    protected void initView() {
        super.initView();
        enableInterac();
    }

    @Override
    public void onClick(View v) {
        // Each branch logs its event before navigating, so an event is recorded even if navigation
        // does nothing.
        if (v == bt_solde) {
            FlurryAgent.logEvent(getActivity().getString(R.string.flurry_mon_solde));
            goToPage(47);
        } else if (v == bt_compte) {
            FlurryAgent.logEvent(getActivity().getString(R.string.flurry_consultation_comptes));
            goToPage(8);
        } else if (v == bt_virement) {
            FlurryAgent.logEvent(getActivity().getString(R.string.flurry_virements));
            goToPage(9);
        } else if (v == bt_conseiller) {
            FlurryAgent.logEvent(getActivity().getString(R.string.flurry_mon_conseiller));
            // The dialog is built on the current main context cast to ContentActivity, and its
            // positive button navigates through that activity rather than through this content.
            final ContentActivity parentFragment = (ContentActivity) MainActivity.currentContext;
            // With no advisor on the profile, the user is not sent to the advisor page; Oui opens
            // page 8, the same page the accounts button opens, and Non only closes the dialog.
            if (ProfilSingletonV2.getInstance().isConseillerEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(parentFragment.getContext());
                builder.setTitle(getResources().getString(R.string.error_label_conseiller));
                builder.setMessage(getResources().getString(R.string.error_no_profil));
                // Not cancelable, so the dialog can only be closed with one of its two buttons.
                builder.setCancelable(false);
                builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        parentFragment.goToPage(8, null, false);
                    }
                });
                builder.setNegativeButton("Non", null);
                builder
                        .create()
                        .show();
            } else {
                goToPage(10);
            }
        }
    }

    /**
     * The menu id is used as the page number as it is, with no mapping.
     */
    @Override
    public void onClickMenuHomeButton(int id) {
        goToPage(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.content_home, container, false);
        setupView();
        // Unlike the details contents, the view is filled here once, and onResume does not call
        // initView again.
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the home screen, so stored offers and filters are always
        // discarded and the image cache is cleared.
        ImportExportData manager = new ImportExportData(getActivity());
        manager.deleteData("FILE_OFFRES_NORDPLUS");
        manager.deleteData("FILE_FILTRE_NORDPLUS");
        ListOffresAdapter.cleanImageLoaderCache();
    }

    @Override
    protected void setupView() {
        super.setupView();
        bt_solde = view.findViewById(R.id.home_bt_solde);
        bt_compte = view.findViewById(R.id.home_bt_compte);
        bt_virement = view.findViewById(R.id.home_bt_virements);
        bt_conseiller = view.findViewById(R.id.home_bt_conseiller);
        banner = view.findViewById(R.id.home_banner);

        // Each icon is shrunk to its own fraction of intrinsic size, and the solde button keeps
        // its icon unchanged.
        changeDrawableSize(bt_compte, R.drawable.picto_comptes, 0.85);
        changeDrawableSize(bt_virement, R.drawable.picto_virements, 0.9);
        changeDrawableSize(bt_conseiller, R.drawable.picto_conseiller, 0.9);
    }
    // endregion
}
