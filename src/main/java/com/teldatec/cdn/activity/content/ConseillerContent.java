/*
 * Builds the advisor-contact screen on top of AbstractConseillerContent and adds a patrimonial
 * (CEP) advisor block, routing taps to mail popups or call dialogs. setupView looks up the CEP
 * views, enableInterac attaches their listeners, and initView fills the block from the shared
 * profil; onResume reruns initView and then initContent. Every call button goes through one shared
 * CALL_PHONE PermissionInfo, and its success observable is replaced by the tapped button's handler
 * just before each request. A "clientCem" preference read as true hides the CEP, agency and
 * appointment parts. A non-empty watch path makes initContent open a mail popup 100 ms after
 * resume and then clears the path.
 */
package com.teldatec.cdn.activity.content;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.component.CustomDialog.CustomDialog;
import com.teldatec.cdn.activity.component.menuWeb.OnMenuWebListener;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;
import com.teldatec.cdn.activity.singleton.TauxSingleton;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.models.PermissionInfo;
import com.ixrito.composer.coreapi.utils.PermissionsUtil;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import com.flurry.android.FlurryAgent;

import rx.Observable;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

public class ConseillerContent extends AbstractConseillerContent implements OnMenuWebListener {
    /**
     * The success observable given here opens the assistance dialog, but onClick calls
     * setSuccessObservable before every permission request, so the dialog shown follows the button
     * tapped last.
     */
    private PermissionInfo<ActionResult, ActionResult> phoneCallPermissionInfos = new PermissionInfo<>(Manifest.permission.CALL_PHONE, onGrantedPhoneCallPermission(), null);

    /**
     * These stay null until setupView binds them, so enableInterac and initPatrimonialAdvisor
     * depend on setupView having run first.
     */
    protected LinearLayout bloc_cep;
    protected TextView txt_cep;
    protected View bt_appel_cep;
    protected View bt_mail_cep;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout comes from the superclass; the custom font is then applied across the whole
        // returned view tree.
        view = super.onCreateView(inflater, container, savedInstanceState);
        FontUtils.applyCustomFont(view, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The preference is stored as a string and an empty value skips the block. Boolean.valueOf
        // yields true only for "true" in any letter case, so "TRUE" hides the parts but "yes" does
        // not.
        String clientCem = getPreference("clientCem");
        if (!TextUtils.isEmpty(clientCem)) {
            Boolean isClientCem = Boolean.valueOf(clientCem);
            // For CEM clients the CEP block, agency block, appointment button and advisor text are
            // hidden, and the phone image and the name from "conseillerNom" are shown instead.
            if (isClientCem) {
                // cacher bloc CEP si client CEM
                bloc_cep.setVisibility(View.GONE);

                bloc_agence.setVisibility(View.GONE);
                bt_rdv_conseiller.setVisibility(View.GONE);
                txt_conseiller.setVisibility(View.GONE);

                // Looked up on the view passed in, not on the view field.
                View conseiller_cem = view.findViewById(R.id.imageViewTelephone);
                conseiller_cem.setVisibility(View.VISIBLE);
                TextView nomConseiller_cem = (TextView) view
                        .findViewById(R.id.conseiller_title);
                nomConseiller_cem.setText(getPreference("conseillerNom"));

            }
        }
    }

    @Override
    protected void setupView() {
        super.setupView();
        // Runs after super.setupView so that this.view is already set for the lookups.
        this.bloc_cep = (LinearLayout) this.view.findViewById(R.id.conseiller_bloc_cep);
        this.txt_cep = (TextView) this.view.findViewById(R.id.conseiller_text_coord_cep);
        this.bt_appel_cep = this.view.findViewById(R.id.conseiller_bt_appel_cep);
        this.bt_mail_cep = this.view.findViewById(R.id.conseiller_bt_mail_cep);
    }

    @Override
    protected void enableInterac() {
        super.enableInterac();

        // Makes onClick receive the CEP buttons; this throws NullPointerException if setupView has
        // not bound them.
        bt_appel_cep.setOnClickListener(this);
        bt_mail_cep.setOnClickListener(this);

    }

    /**
     * An advisor counts as present when it has at least one way to be reached and at least one
     * name part. For example, a phone number and a last name with empty mail and first name gives
     * true, while empty phone and mail give false whatever the name. TextUtils.isEmpty treats null
     * like "".
     */
    protected boolean hasPatrimonialAdvisor() {
        String patId = profil.getCepTel();
        String patMail = profil.getCepEmail();

        String patNom = profil.getCepNom();
        String patPrenom = profil.getCepPrenom();

        return (!TextUtils.isEmpty(patId) || !TextUtils.isEmpty(patMail)) && (!TextUtils.isEmpty(patNom) || !TextUtils.isEmpty(patPrenom));
    }

    protected void initPatrimonialAdvisor() {
        // Closes any open call popup before the block is rebuilt.
        hidePopCall();
        // Boolean.valueOf(null) is false, so a missing preference counts as a non-CEM client.
        boolean isClientCem = Boolean.valueOf(getPreference("clientCem"));
        bloc_cep.setVisibility(hasPatrimonialAdvisor() && !isClientCem ? View.VISIBLE : View.GONE);
        // The contact text and button visibility are still prepared when the block is hidden for a
        // CEM client.
        if (hasPatrimonialAdvisor()) {
            initPatrimonialAdvisorContactDetails();
        }
    }

    /**
     * Builds up to three lines (name, phone, mail) into txt_cep and hides the call or mail button
     * when that field equals "". Only the exact empty string counts as missing here, unlike in
     * hasPatrimonialAdvisor.
     */
    protected void initPatrimonialAdvisorContactDetails() {

        // Conseiller PAT : Nom, prénom, téléphone, mail
        String lineCep = "";

        // For pro clients a newline is added here and again just below, so the name is followed by
        // a blank line; other clients get a single newline.
        if (statusClient == CLIENT_PRO) {
            if (!"".equals(profil.getCepPrenom())) {
                lineCep = lineCep + profil.getCepPrenom() + " ";
            }
            if (!"".equals(profil.getCepNom())) {
                lineCep = lineCep + profil.getCepNom();
            }
            if (!"".equals(lineCep)) {
                lineCep = lineCep + "\n";
            }
        } else {
            if (!"".equals(profil.getCepPrenom())) {
                lineCep = lineCep + profil.getCepPrenom() + " ";
            }
            if (!"".equals(profil.getCepNom())) {
                lineCep = lineCep + profil.getCepNom();
            }
        }
        // A null part is concatenated as the text "null". For example, an empty first name and a
        // null last name give "null", which is cleared here.
        if (lineCep.equals("null")) lineCep = "";
        if (!"".equals(lineCep)) {
            lineCep = lineCep + "\n";
        }

        String lineTel = "";
        if (!"".equals(profil.getCepTel())) {
            lineTel = lineTel + profil.getCepTel();
        } else {
            bt_appel_cep.setVisibility(View.GONE);
        }
        // A null phone number would give "null" here, and that text is blanked so it is not
        // displayed.
        if (lineTel.equals("null")) lineTel = "";
        if (!"".equals(lineTel)) {
            lineTel = lineTel + "\n";
        }

        String lineMail = "";
        if (!"".equals(profil.getCepEmail())) {
            lineMail = lineMail + profil.getCepEmail();
        } else {
            bt_mail_cep.setVisibility(View.GONE);
        }

        if (lineMail.equals("null")) lineMail = "";
        String coordCep = lineCep + lineTel + lineMail;
        // When all three lines are empty, txt_cep keeps whatever text it already had.
        if (!"".equals(coordCep)) {
            txt_cep.setText(coordCep);
        }
    }

    /**
     * onResume calls this, so the CEP block is refreshed each time the screen comes back.
     */
    @Override
    protected void initView() {
        super.initView();
        initPatrimonialAdvisor();
    }

    @Override
    public void onClick(View v) {

        TeldatecLog.d("onclick", "onclick");
// userinfos
        String firtName = getPreference("prenom");
        String lastName = getPreference("nom");
        String clientName = getPreference("raisonSociale");
        if (statusClient != AbstractConseillerContent.CLIENT_PRO) {
            clientName = firtName + " " + lastName;
        }

        // Buttons are matched by reference. The asso, particulier and pro call buttons share one
        // handler that receives the tapped view to tell pro apart.
        if (v == bt_appel_conseiller_asso || v == bt_appel_conseiller_particulier || v == bt_appel_conseiller_pro) {
            phoneCallPermissionInfos.setSuccessObservable(this.onGrantedAdvisorAssoPhoneCallPermission(v));
            PermissionsUtil.handlePermissionsWithObservable(phoneCallPermissionInfos);
        } else if (v == bt_appel_conseiller) {
            phoneCallPermissionInfos.setSuccessObservable(this.onGrantedAdvisorPhoneCallPermission());
            PermissionsUtil.handlePermissionsWithObservable(phoneCallPermissionInfos);
        } else if (v == bt_mail_conseiller) { // BT MAIL Conseiller
            FlurryAgent.logEvent(getString(R.string.flurry_conseiller_email));
            showPopMail(view.getResources().getString(R.string.mail_alert_title),
                    view.getResources().getString(R.string.mail_alert_message),
                    ProfilSingletonV2.getInstance().getAdvisorEmail(),
                    view.getResources().getString(R.string.mail_subject) + " " + clientName,
                    view.getResources().getString(R.string.mail_message),
                    view.getResources().getString(R.string.mail_pop_title));

        } else if (v == bt_appel_agence) {
            phoneCallPermissionInfos.setSuccessObservable(this.onGrantedAgencyPhoneCallPermission());
            PermissionsUtil.handlePermissionsWithObservable(phoneCallPermissionInfos);
        } else if (v == bt_horaire_agence) {
            // The hours button toggles the hours popup, and the analytics event is logged only
            // when it opens.
            if (pop_horaire.getVisibility() == View.VISIBLE) {
                hidePopHoraire();
            } else {
                FlurryAgent.logEvent(getString(R.string.flurry_conseiller_agence_horaires));
                showPopHoraire();
            }

        } else if (v == bt_appel_cep) { // BT APPEL CEP
            phoneCallPermissionInfos.setSuccessObservable(this.onGrantedCepAdvisorPhoneCallPermission());
            PermissionsUtil.handlePermissionsWithObservable(phoneCallPermissionInfos);
        } else if (v == bt_mail_cep) { // BT MAIL CEP
            FlurryAgent.logEvent(getString(R.string.flurry_cep_mail));
            showPopMail(view.getResources().getString(R.string.mail_alert_title),
                    view.getResources().getString(R.string.mail_alert_message),
                    ProfilSingletonV2.getInstance().getCepEmail(),
                    view.getResources().getString(R.string.mail_subject) + " " + clientName,
                    view.getResources().getString(R.string.mail_message),
                    view.getResources().getString(R.string.mail_pop_title));

        } else if (v == invisibleButton) {
            hidePopHoraire();
            hidePopCall();
        } else {
            // Views not matched above fall back to the superclass handler.
            super.onClick(v);
        }

    }

    private void showCallAssistance() {
        // Hides the inline call popup before the assistance dialog opens.
        pop_appel.setVisibility(View.INVISIBLE);
        // Get pop elements
        String call_titre = view.getResources().getString(R.string.call_asso_title);
        String call_info = view.getResources().getString(R.string.call_asso_info);
        // The assistance number, image, hours and cost all come from TauxSingleton.
        String call_num = Utile.getFormattedPhone(TauxSingleton.getInstance().getNumPlusAssistance());
        String call_nodemdet = TauxSingleton.getInstance().getImgAssistance();
        String call_duree = TauxSingleton.getInstance().getHeurAppelAssistance();
        String call_couteur = TauxSingleton.getInstance().getCoutAppelAssistance();
        new CustomDialog(getActivity()
                , call_titre, call_info
                , call_nodemdet, call_num
                , call_duree, call_couteur,
                null).show();
    }

    private void showCallCepAdvisor() {
        FlurryAgent.logEvent(getString(R.string.flurry_cep_appel));
        String call_titre = view.getResources().getString(R.string.call_cep_title);
        String call_info = view.getResources().getString(R.string.call_cep);
        String call_num = Utile.getFormattedPhone(profil.getCepTel());
        // The resource text holds a "[phone]" placeholder that is replaced by the formatted
        // number. The last argument passed to showPopCall is the Flurry event name for the
        // confirmation.
        call_info = call_info.replace("[phone]", call_num);

        AContent.showPopCall(
                getContext(),
                call_titre,
                call_info,
                call_num,
                getString(R.string.flurry_cep_appel_confirme)
        );
    }

    private void showCallConseiller() {
        FlurryAgent.logEvent(getString(R.string.flurry_plus_appel));
        String call_titre = view.getResources().getString(R.string.call_conseiller_title);
        String call_info = view.getResources().getString(R.string.call_conseiller);
        String call_num = Utile.getFormattedPhone(profil.getAdvisorPhone());
        call_info = call_info.replace("[phone]", call_num);
        AContent.showPopCall(
                getContext(),
                call_titre,
                call_info,
                call_num,
                getString(R.string.flurry_conseiller_appel_confirme)
        );
    }

    private void showCallConseillerAsso(View v) {
        TeldatecLog.d("onclick", "appel assist asso ou part ou pro");
        // Get pop elements
        String call_titre = v.getResources().getString((v == bt_appel_conseiller_pro) ? R.string.call_pro_title : R.string.call_asso_title);
        String call_info = v.getResources().getString((v == bt_appel_conseiller_pro) ? R.string.call_pro_info : R.string.call_asso_info);
        String call_num = Utile.getFormattedPhone(
                (v == bt_appel_conseiller_pro) ? TauxSingleton.getInstance().getNumPlusAssistancePro() : TauxSingleton.getInstance().getNumPlusAssistance()
        );
        String call_nodemdet = (v == bt_appel_conseiller_pro) ? TauxSingleton.getInstance().getNumPlusAssistancePro() : TauxSingleton.getInstance().getNumPlusAssistance();
        String call_duree = (v == bt_appel_conseiller_pro) ? TauxSingleton.getInstance().getHeurAppelAssistancePro() : TauxSingleton.getInstance().getHeurAppelAssistance();
        String call_couteur = (v == bt_appel_conseiller_pro) ? TauxSingleton.getInstance().getCoutAppelAssistancePro() : TauxSingleton.getInstance().getCoutAppelAssistance();
        new CustomDialog(getActivity()
                , call_titre, call_info
                , call_nodemdet, call_num
                , call_duree, call_couteur,
                null).show();
    }

    private void showAgencyCallPopup() {
        FlurryAgent.logEvent(getString(R.string.flurry_conseiller_appel_agence));
        // Get pop elements
        String call_titre = view.getResources().getString(R.string.call_agence_title);
        String call_info = view.getResources().getString(R.string.call_agence);
        String call_num = Utile.getFormattedPhone(profil.getAgenceTelephone());
        call_info = call_info.replace("[phone]", call_num);
        AContent.showPopCall(
                getContext(),
                call_titre,
                call_info,
                call_num,
                getString(R.string.flurry_conseiller_appel_agence_confirme)
        );
    }

    /**
     * Observable.fromCallable defers the work, so the dialog opens only when the permission flow
     * subscribes, and each run reports SUCCEED; the handlers below follow the same pattern.
     */
    private Observable<ActionResult> onGrantedPhoneCallPermission() {
        return Observable.fromCallable(new Callable<ActionResult>() {
            @Override
            public ActionResult call() throws Exception {
                showCallAssistance();

                return new ActionResult(ActionResult.ActionResultState.SUCCEED);
            }
        });
    }

    private Observable<ActionResult> onGrantedCepAdvisorPhoneCallPermission() {
        return Observable.fromCallable(new Callable<ActionResult>() {
            @Override
            public ActionResult call() throws Exception {
                showCallCepAdvisor();

                return new ActionResult(ActionResult.ActionResultState.SUCCEED);
            }
        });
    }

    private Observable<ActionResult> onGrantedAdvisorPhoneCallPermission() {
        return Observable.fromCallable(new Callable<ActionResult>() {
            @Override
            public ActionResult call() throws Exception {
                showCallConseiller();

                return new ActionResult(ActionResult.ActionResultState.SUCCEED);
            }
        });
    }

    private Observable<ActionResult> onGrantedAgencyPhoneCallPermission() {
        return Observable.fromCallable(new Callable<ActionResult>() {
            @Override
            public ActionResult call() throws Exception {
                showAgencyCallPopup();

                return new ActionResult(ActionResult.ActionResultState.SUCCEED);
            }
        });
    }

    /**
     * v is captured so that showCallConseillerAsso can tell which of the three assistance buttons
     * was tapped.
     */
    private Observable<ActionResult> onGrantedAdvisorAssoPhoneCallPermission(View v) {
        return Observable.fromCallable(new Callable<ActionResult>() {
            @Override
            public ActionResult call() throws Exception {
                WeakReference<View> v_weak = new WeakReference<View>(v);
                showCallConseillerAsso(v_weak.get());

                return new ActionResult(ActionResult.ActionResultState.SUCCEED);
            }
        });
    }

    @Override
    public void onResume() {
        // initView runs after super.onResume, and initContent then checks for a pending watch
        // path.
        super.onResume();
        initView();
        initContent();
    }

    private void initContent() {
        // The path is read once and captured, so a later change does not affect the delayed
        // switch.
        final String myWatchPath = getWatchPath();

        if (!TextUtils.isEmpty(myWatchPath)) {
            // The Handler posts to the current thread's looper, and the 100 ms delay runs the
            // popup after the rest of onResume.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    String firtName = getPreference("prenom");
                    String lastName = getPreference("nom");
                    String clientName = getPreference("raisonSociale");
                    if (statusClient != AbstractConseillerContent.CLIENT_PRO) {
                        clientName = firtName + " " + lastName;
                    }

                    // Known paths open a mail popup to the advisor or to the CEP, with addresses
                    // read from preferences rather than from the profile. Afterwards the path is
                    // cleared whatever its value, so the popup does not reopen on the next resume.
                    switch (myWatchPath) {
                        case "/cdn-wear-mail-conseiller":
                            String call_titre = view.getResources().getString(R.string.mail_alert_title);
                            String call_info = view.getResources().getString(R.string.mail_alert_message);
                            String call_num = getPreference("conseillerEmail");
                            String call_nodemdet = view.getResources().getString(R.string.mail_subject) + " " + clientName;
                            String call_duree = view.getResources().getString(R.string.mail_message);
                            String call_couteur = view.getResources().getString(R.string.mail_pop_title);

                            showPopMail(call_titre, call_info, call_num, call_nodemdet, call_duree, call_couteur);

                            break;

                        case "/cdn-wear-mail-conseiller-patri":

                            String mail_titre = view.getResources().getString(R.string.mail_alert_title);
                            String mail_info = view.getResources().getString(R.string.mail_alert_message);
                            String mail_num = getPreference("cepEmail");
                            String mail_nodemdet = view.getResources().getString(R.string.mail_subject) + " " + clientName;
                            String mail_duree = view.getResources().getString(R.string.mail_message);
                            String mail_couteur = view.getResources().getString(R.string.mail_pop_title);

                            showPopMail(mail_titre, mail_info, mail_num, mail_nodemdet, mail_duree, mail_couteur);

                            break;
                        default:
                            break;
                    }

                    // raz
                    setWatchPath("");

                }
            }, 100);
        }
    }

    @Override
    public void onClickMenuWebButton(int idPage) {

        // Only these page ids navigate; one history entry is removed before goToPage, and any
        // other id is ignored.
        switch (idPage) {
            case 8:
            case 9:
            case 11:
            case 12:
            case 500:
                MainActivity.currentContext.removeFromHistory(1);
                this.goToPage(idPage);
                break;
            default:
                break;
        }
    }

}
