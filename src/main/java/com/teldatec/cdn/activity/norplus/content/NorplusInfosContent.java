/*
 * Shows the club info page inside the shared Norplus menu frame, with phone, email and agreement
 * buttons. Contact details come from the Norplus configs held in NorplusSingleton. Phone and email
 * are offered only to Norplus clients, and other users get an alert instead. This class overrides
 * the base click handler, so it also handles the four menu buttons the base class wires to it, and
 * it logs analytics only for its own three buttons.
 */
package com.teldatec.cdn.activity.norplus.content;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.component.CustomDialog.CustomDialog;
import com.teldatec.cdn.activity.singleton.NorplusSingleton;
import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;

import com.flurry.android.FlurryAgent;

public class NorplusInfosContent extends NorplusMainContent implements View.OnClickListener {
    private TextView txtInfoBottom;
    private ImageButton telButton, mailButton;
    private Button conventionButton;
    /**
     * Both are read in setupContent from the configs, and mail is the address that startMail uses.
     */
    private String numero, mail;

    /**
     * Must run after the base onCreateView and the layout inflation, because it looks up views in
     * mViewMainContentNorplus.
     */
    private void setupContent() {

        numero = NorplusSingleton.getInstance().getNorplusConfigs().getTelserviceclients();
        mail = NorplusSingleton.getInstance().getNorplusConfigs().getEmailserviceclients();
        telButton = (ImageButton) mViewMainContentNorplus.findViewById(R.id.btn_tel);
        mailButton = (ImageButton) mViewMainContentNorplus.findViewById(R.id.btn_mail);
        conventionButton = (Button) mViewMainContentNorplus.findViewById(R.id.btn_convention);

        // listeners
        telButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        conventionButton.setOnClickListener(this);

    }

    private void startConvention() {
        goToPage(412);
    }

    /**
     * For clients, opens any app that handles mailto with the configured address through a
     * chooser. Non-clients get a one-button alert that only closes itself.
     */
    private void startMail() {
        if (ProfilSingletonV2.getInstance().isNorplusClient() == true) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mail, null));
            getActivity().startActivity(Intent.createChooser(emailIntent, "Email"));
        } else {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
            dlgAlert.setMessage(getActivity().getResources().getString(R.string.attention_norplus_service));
            dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dlgAlert.show();
        }

    }

    /**
     * Client case: CustomDialog gets a title, a message, the service image, the phone number,
     * legal mentions, the price and an analytics label. The image, number, mentions and price are
     * read from the configs at tap time. Non-clients get the same alert as in startMail.
     */
    private void startTel() {
        if ((ProfilSingletonV2.getInstance().isNorplusClient() == true)) {
            String titlePop = getString(R.string.pop_title_num_norplus);
            String messagePop = getString(R.string.pop_message_num_norplus);
            String image = NorplusSingleton.getInstance().getNorplusConfigs().getImgnumserviceclient();
            String num = NorplusSingleton.getInstance().getNorplusConfigs().getTelserviceclients();
            String mentions = NorplusSingleton.getInstance().getNorplusConfigs().getMentionsinfosclub();
            String tarif = NorplusSingleton.getInstance().getNorplusConfigs().getTarifserviceclient();
            String flurry = getString(R.string.flurry_norplus_infos_club_appel_confirme);
            CustomDialog alert = new CustomDialog(getActivity(), titlePop, messagePop, image, num, mentions, tarif,
                    flurry);
            alert.show();
        } else {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
            dlgAlert.setMessage(getActivity().getResources().getString(R.string.attention_norplus_service));
            dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dlgAlert.show();
        }
    }

    @Override
    public void onClick(View v) {

        // Menu taps here clear history back to home before moving, as the base handler does, but
        // they log no analytics events.
        if (v == btnOffres) {
            MainActivity.currentContext.removeHistoryToHome();
            goToPage(401);
        } else if (v == btnFav) {
            if (ProfilSingletonV2.getInstance().isNorplusClient() == true) {
                MainActivity.currentContext.removeHistoryToHome();
                goToPage(402);
            } else {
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
            MainActivity.currentContext.removeHistoryToHome();
            goToPage(403);
        } else if (v == btnInfo) {
        } else if (v == telButton) {
            FlurryAgent.logEvent(getString(R.string.flurry_norplus_infos_club_appel));
            startTel();

        } else if (v == mailButton) {
            FlurryAgent.logEvent(getString(R.string.flurry_norplus_infos_club_mail));
            startMail();

        } else if (v == conventionButton) {
            FlurryAgent.logEvent(getString(R.string.flurry_norplus_infos_club_convention));
            startConvention();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        inflater.inflate(R.layout.norplus_info_content, mSpecificContentHolder, true);
        setupContent();

        // The roman font is loaded from assets on each view creation and applied to the two labels
        // and the agreement button.
        Typeface typefaceRoman = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/HELVETICALTSTD-ROMAN.OTF"); // Norplus Font

        TextView label_contactTv = (TextView) mViewMainContentNorplus.findViewById(R.id.label_contact);
        label_contactTv.setTypeface(typefaceRoman);
        TextView label_advantagesTv = (TextView) mViewMainContentNorplus.findViewById(R.id.label_advantages);
        label_advantagesTv.setTypeface(typefaceRoman);
        Button label_btnConventionBtn = (Button) mViewMainContentNorplus.findViewById(R.id.btn_convention);
        label_btnConventionBtn.setTypeface(typefaceRoman);
        return mViewMainContentNorplus;
    }

}
