/*
 * Enterprise variant of the advisor screen: taps are matched by view reference and open dialogs
 * directly, without a runtime call-permission step. Assistance calls use CustomDialogEnt, and
 * advisor and agency calls use showPopCallEnt. onResume runs initView before the superclass
 * resume, and initView attaches listeners, sets the client status and rebuilds the advisor and
 * agency blocks each time. The appointment button is always hidden.
 */
package com.teldatec.cdn.activity.content;

import android.view.View;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.component.CustomDialog.CustomDialogEnt;
import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;
import com.teldatec.cdn.activity.singleton.TauxSingleton;
import com.teldatec.cdn.activity.statiq.Utile;

import com.flurry.android.FlurryAgent;

/**
 * Page specific for enterprise clients
 */
public class ConseillerContentEnt extends AbstractConseillerContent {

    @Override
    protected void initView() {
        // Listeners are attached and the client status is set before the advisor and agency blocks
        // are filled.
        super.initView();
        enableInterac();
        setStatusClient();
        initConseiller();
        initAgence();

    }

    @Override
    protected void initConseiller() {
        super.initConseiller();
        // Hidden after the superclass setup, so any visibility it chose is overridden.
        this.bt_rdv_conseiller.setVisibility(View.GONE); // pas de RDV pour les entreprises
    }

    @Override
    public void onClick(View v) {

        TeldatecLog.d("onclick", "onclick");
        // userinfos
        String firtName = getPreference("prenom");
        String lastName = getPreference("nom");
        String clientName = getPreference("raisonSociale");
        // The company name is kept only for CLIENT_PRO; other clients get their first and last
        // names, used only in the mail subject.
        if (statusClient != AbstractConseillerContent.CLIENT_PRO) {
            clientName = firtName + " " + lastName;
        }

        // The pro button gets the pro title, number and hours, while asso and particulier get the
        // standard ones. Unlike the non-enterprise screen, no call cost is passed to the dialog.
        if (v == bt_appel_conseiller_asso || v == bt_appel_conseiller_particulier || v == bt_appel_conseiller_pro) {
            TeldatecLog.d("onclick", "appel assist asso ou part ou pro");
            // Get pop elements
            String call_titre = v.getResources().getString((v == bt_appel_conseiller_pro) ? R.string.call_pro_title : R.string.call_asso_title);
            String call_info = v.getResources().getString((v == bt_appel_conseiller_pro) ? R.string.call_pro_info : R.string.call_asso_info);
            String call_num = Utile.getFormattedPhone(
                    (v == bt_appel_conseiller_pro) ? TauxSingleton.getInstance().getNumPlusAssistancePro() : TauxSingleton.getInstance().getNumPlusAssistance()
            );
            String call_nodemdet = (v == bt_appel_conseiller_pro) ? TauxSingleton.getInstance().getNumPlusAssistancePro() : TauxSingleton.getInstance().getNumPlusAssistance();
            String call_duree = (v == bt_appel_conseiller_pro) ? TauxSingleton.getInstance().getHeurAppelAssistancePro() : TauxSingleton.getInstance().getHeurAppelAssistance();
            new CustomDialogEnt(getActivity()
                    , call_titre, call_info
                    , call_nodemdet, call_num
                    , call_duree,
                    null).show();
        } else if (v == bt_appel_conseiller) { // BT APPEL Conseiller
            FlurryAgent.logEvent(getString(R.string.flurry_conseiller_appel));
            // Get pop elements
            String call_titre = view.getResources().getString(R.string.call_conseiller_title);
            String call_info = view.getResources().getString(R.string.call_conseiller);
            String call_num = Utile.getFormattedPhone(profil.getAdvisorPhone());
            // The "[phone]" placeholder in the resource text is replaced by the formatted number
            // before the popup opens.
            call_info = call_info.replace("[phone]", call_num);

            showPopCallEnt(call_titre, call_info, call_num, getString(R.string.flurry_conseiller_appel_confirme));

        } else if (v == bt_mail_conseiller) { // BT MAIL Conseiller
            String mail_titre = view.getResources().getString(R.string.mail_alert_title);
            String mail_info = view.getResources().getString(R.string.mail_alert_message);
            // The advisor address comes from ProfilSingletonV2, and the subject appends the client
            // name.
            String mail_num = ProfilSingletonV2.getInstance().getAdvisorEmail();
            String mail_nodemdet = view.getResources().getString(R.string.mail_subject) + " " + clientName;
            String mail_duree = view.getResources().getString(R.string.mail_message);
            String mail_couteur = view.getResources().getString(R.string.mail_pop_title);

            showPopMail(mail_titre, mail_info, mail_num, mail_nodemdet, mail_duree, mail_couteur);

        } else if (v == bt_appel_agence) { // BT APPEL AGENCE
            FlurryAgent.logEvent(getString(R.string.flurry_conseiller_appel_agence));
            // Get pop elements
            String call_titre = view.getResources().getString(R.string.call_agence_title);
            String call_info = view.getResources().getString(R.string.call_agence);
            String call_num = Utile.getFormattedPhone(profil.getAgenceTelephone());
            call_info = call_info.replace("[phone]", call_num);

            showPopCallEnt(
                    call_titre,
                    call_info,
                    call_num,
                    getString(R.string.flurry_conseiller_appel_agence_confirme)
            );

        } else if (v == bt_horaire_agence) {
            // Toggles the hours popup, and the analytics event is logged only when it opens.
            if (pop_horaire.getVisibility() == View.VISIBLE) {
                hidePopHoraire();
            } else {
                FlurryAgent.logEvent(getString(R.string.flurry_conseiller_agence_horaires));
                showPopHoraire();
            }
        } else if (v == invisibleButton) {
            hidePopHoraire();
            hidePopCall();
        } else {
            // Views not matched above fall back to the superclass handler.
            super.onClick(v);
        }
    }

    @Override
    public void onResume() {
        // initView runs before super.onResume, so the screen is filled before the superclass
        // resume logic runs.
        initView();
        super.onResume();
    }

}
