/*
 * Shows the club agreement page, with a back button and a contact button, outside the shared
 * Norplus menu frame. Tapping contact logs an analytics event and hands a CALL_PHONE permission
 * request to PermissionsUtil, together with a deferred observable that builds the call popup when
 * subscribed. The popup takes the number from profile data first, the advisor phone and then the
 * agency phone. Only when both are empty does it use the assistance numbers held in TauxSingleton,
 * choosing the professional set for business clients.
 */
package com.teldatec.cdn.activity.norplus.content;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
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

import java.util.concurrent.Callable;

public class NorplusConventionContent extends AContent implements View.OnClickListener {

    View mViewMainContentNorplus;
    private Button contacterButton;
    private ImageButton retourButton;

    private void initFields() {
        contacterButton = mViewMainContentNorplus.findViewById(R.id.btn_contact);
        retourButton = mViewMainContentNorplus.findViewById(R.id.btn_retour);

        // listeners
        contacterButton.setOnClickListener(this);
        retourButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Back drops this page from the back stack and opens page 404, the same id the info button
        // of the Norplus menu leads to.
        if (v == retourButton) {
            MainActivity.currentContext.removeFromBackStack();
            goToPage(404);
        } else if (v == contacterButton) {
            FlurryAgent.logEvent(getString(R.string.flurry_norplus_infos_club_convention_appel));
            PermissionsUtil.handlePermissionsWithObservable(phoneCallPermissionInfos);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewMainContentNorplus = inflate(inflater, container, R.layout.norplus_convention_content);

        initFields();
        FontUtils.applyCustomFont(mViewMainContentNorplus, FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()),
                FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
        return mViewMainContentNorplus;
    }

    /**
     * Builds the call popup. The title stays "Assistance" unless an advisor or agency number
     * exists. In those two cases the raw number is dialled and only the message shows it
     * formatted, while the assistance cases format the dialled number itself. Example: with no
     * advisor or agency phone, a company name set and a non-empty pro cost, the message shows the
     * pro number, a space, the cost and a period, then the pro hours on the next line.
     */
    private void displayCallPopAssistance() {

        String numero = "";
        String titre = "Assistance";

        String message = "";
        String coutAppel = "";

        if (ProfilSingletonV2.getInstance().getAdvisorPhone() != null
                && !"".equals(ProfilSingletonV2.getInstance().getAdvisorPhone())) {
            numero = ProfilSingletonV2.getInstance().getAdvisorPhone();
            titre = getActivity().getResources().getString(R.string.call_conseiller_title);
            message = getActivity().getResources().getString(R.string.call_conseiller)
                    .replace("[phone]", Utile.getFormattedPhone(ProfilSingletonV2.getInstance().getAdvisorPhone()));
        } else if (ProfilSingletonV2.getInstance().getAgenceTelephone() != null
                && !"".equals(ProfilSingletonV2.getInstance().getAgenceTelephone())) {
            numero = ProfilSingletonV2.getInstance().getAgenceTelephone();
            titre = getActivity().getResources().getString(R.string.call_agence_title);
            message = getActivity().getResources().getString(R.string.call_agence)
                    .replace("[phone]", Utile.getFormattedPhone(ProfilSingletonV2.getInstance().getAgenceTelephone()));
        } else if (getStatusClient().equals(StatusClient.CLIENT_PRO)) {

            numero = Utile.getFormattedPhone(TauxSingleton.getInstance().getNumPlusAssistancePro());

            // The cost gets a leading space only when it is non-empty, so an empty cost leaves no
            // stray space before the period.
            if (TauxSingleton.getInstance().getCoutAppelAssistancePro().length() > 0) {
                coutAppel = " " + TauxSingleton.getInstance().getCoutAppelAssistancePro();
            }

            message = "Vous allez être mis en relation avec notre assistance au \n" + numero + coutAppel + ".\n"
                    + TauxSingleton.getInstance().getHeurAppelAssistancePro();

        } else {

            numero = Utile.getFormattedPhone(TauxSingleton.getInstance().getNumPlusAssistance());

            if (TauxSingleton.getInstance().getCoutAppelAssistance().length() > 0) {
                coutAppel = " " + TauxSingleton.getInstance().getCoutAppelAssistance();
            }

            message = "Vous allez être mis en relation avec notre assistance au \n" + numero + coutAppel + ".\n"
                    + TauxSingleton.getInstance().getHeurAppelAssistance();
        }

        showPopCall(getContext(), titre, message, numero,
                getString(R.string.flurry_norplus_infos_club_convention_appel_confirme));

    }

    /**
     * A non-empty company name means pro. Otherwise a non-empty first or last name means private,
     * and with all three empty the status is unknown. A null company name also yields pro, because
     * "".equals(null) is false.
     */
    protected StatusClient getStatusClient() {
        if (!"".equals(ProfilSingletonV2.getInstance().getRaisonSociale())) {
            return StatusClient.CLIENT_PRO;
        } else if ("".equals(ProfilSingletonV2.getInstance().getRaisonSociale())
                && ("".equals(ProfilSingletonV2.getInstance().getFirstName()) == false
                || "".equals(ProfilSingletonV2.getInstance().getLastName()) == false)) {
            return StatusClient.CLIENT_PARTICULIER;

        } else {
            return StatusClient.CLIENT_INCONNU;
        }
    }

    enum StatusClient {
        CLIENT_PRO, CLIENT_PARTICULIER, CLIENT_INCONNU;
    }

    // start contact

    private PermissionInfo<ActionResult, ActionResult> phoneCallPermissionInfos = new PermissionInfo<>(
            Manifest.permission.CALL_PHONE, onGrantedAgencyPhoneCallPermission(), null);

    /**
     * fromCallable defers the work: the popup is built each time the observable is subscribed to,
     * not when the field initializer calls this method during construction, before any view
     * exists.
     */
    private Observable<ActionResult> onGrantedAgencyPhoneCallPermission() {
        return Observable.fromCallable(new Callable<ActionResult>() {
            @Override
            public ActionResult call() throws Exception {
                displayCallPopAssistance();

                // Reports success to the permission flow once the popup has been asked to show.
                return new ActionResult(ActionResult.ActionResultState.SUCCEED);
            }
        });
    }

}
