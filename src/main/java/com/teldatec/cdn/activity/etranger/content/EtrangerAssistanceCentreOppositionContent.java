/*
 * Shows the card-blocking screen: an explanatory text plus two actions, a phone call and an online
 * blocking page. The phone action goes through PermissionsUtil with a CALL_PHONE PermissionInfo.
 * Its success observable logs a Flurry event and opens a CustomDialog with the number and tariff
 * taken from TelephoneAssistanceSingleton. The online action navigates to the WebViewController
 * feature with a URL path from the same singleton, attached to the cdnCartes main menu entry when
 * that entry exists. The back button closes the content, and every click is also passed to the
 * parent's handler.
 */
package com.teldatec.cdn.activity.etranger.content;

import com.flurry.android.FlurryAgent;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.component.CustomDialog.CustomDialog;
import com.teldatec.cdn.activity.singleton.TelephoneAssistanceSingleton;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.models.PermissionInfo;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.composer.coreapi.utils.PermissionsUtil;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;

import rx.Observable;

import java.util.concurrent.Callable;

public class EtrangerAssistanceCentreOppositionContent extends EtrangerMainContent implements View.OnClickListener {

    private ImageButton btnRetour;

    private ConstraintLayout layout_button_tel;

    // Buttons
    private AppCompatButton button_oppo;

    private TextView oppoCBPartProTexte;
    private TextView oppoCBPartProTelLibelle;
    private TextView oppoCBPartProEnLigneLibelle;
    private TextView oppoCBPartProInfo;

    private AppCompatTextView oppoCBTexte;


    /**
     * Built during construction with a success observable and null as the third argument. Nothing
     * runs yet, because fromCallable executes only when subscribed.
     */
    private PermissionInfo<ActionResult, ActionResult> phoneCallPermissionInfos = new PermissionInfo<>(
            Manifest.permission.CALL_PHONE,
            onGrantedCallPermission(),
            null
    );

    /**
     * Each call returns a new lazy observable. Its callable reads the singleton only when it runs,
     * so the image and number shown are those current at that moment.
     */
    private Observable<ActionResult> onGrantedCallPermission() {
        return Observable.fromCallable(new Callable<ActionResult>() {
            @Override
            public ActionResult call() throws Exception {
                callCreditCardNumber(TelephoneAssistanceSingleton.getImgOppoPartPro(), Utile.getFormattedPhone(TelephoneAssistanceSingleton.getInstance().getOppoCBPartProTelNumero()));
                // SUCCEED is returned once the dialog has been shown; an exception thrown inside
                // the callable reaches subscribers as an error instead.
                return new ActionResult(ActionResult.ActionResultState.SUCCEED);
            }
        });
    }

    /**
     * INIT LIFECYCLE
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Attached directly into mSpecificContentHolder; the views are then looked up from the
        // parent's root view.
        inflater.inflate(R.layout.etranger_assistance_centre_opposition_content, mSpecificContentHolder, true);

        setupContent();
        // Runs once per view creation, after setupContent has bound oppoCBTexte.
        initContent();

        return mViewMainContentEtranger;
    }

    private void setupContent() {

        ScrollView scrollviewInfo = (ScrollView) mViewMainContentEtranger.findViewById(R.id.scrollViewInfos);

        btnRetour = mViewMainContentEtranger.findViewById(R.id.btnRetour);
        btnRetour.setOnClickListener(this);

        layout_button_tel = mViewMainContentEtranger.findViewById(R.id.button_cb_tel);

        button_oppo = mViewMainContentEtranger.findViewById(R.id.button_oppo_ligne);

        layout_button_tel.setOnClickListener(this);
        button_oppo.setOnClickListener(this);

        oppoCBTexte = mViewMainContentEtranger.findViewById(R.id.oppoCBTexte);

    }

    private void initContent() {

        // When the singleton has no text, the text set in the layout stays.
        if (TelephoneAssistanceSingleton.getInstance().getOppoCBPartProTexte() != null)
            oppoCBTexte.setText(TelephoneAssistanceSingleton.getInstance().getOppoCBPartProTexte());
    }


    /**
     * CLICK HANDLER
     */

    @Override
    public void onClick(View v) {

        // These are separate ifs rather than else-if; each matches at most one view, and every
        // path falls through to super.onClick.
        if (v == btnRetour) {
            closeContent();
        }

        if (v == layout_button_tel) {

            // A fresh observable is set on each tap while the same PermissionInfo is reused, so
            // the callable reads the singleton's current values.
            phoneCallPermissionInfos.setSuccessObservable(onGrantedCallPermission());

            // Hands the CALL_PHONE permission and its success observable to PermissionsUtil.
            PermissionsUtil.handlePermissionsWithObservable(phoneCallPermissionInfos);
        }

        if (v == button_oppo) {

            NavigationRequest navigationRequest = new NavigationRequest(TeldatecFeaturesPlugin.getConsumedNavigation("WebViewController"));
            // The {wsBaseUrl} prefix is put in literally in front of the path from the singleton;
            // nothing here replaces it.
            navigationRequest.getParameters().putString("insideUrl", "{wsBaseUrl}" + TelephoneAssistanceSingleton.getInstance().getOppoCBPartProEnLigneURL());
            navigationRequest.getParameters().putString("headerTitle", getString(R.string.oppositions_title));

            // Looks up cdnCartes among the application's main menu entries. If it is absent, no
            // main menu entry is set on the request here.
            MenuEntry mainMenuEntry = MenuEntryHelper.getMenuEntryByIdentifier("cdnCartes", BaseTemplate.getApplicationContext().getMainMenuEntries());

            if (mainMenuEntry != null)
                navigationRequest.setMainMenuEntry(mainMenuEntry);

            // The navigation result goes only to a DefaultObserver.
            BasePlugin.getPluginContext().navigateTo(navigationRequest).subscribe(new DefaultObserver<>());
        }
        super.onClick(v);
    }

    /// ACTION

    private void callCreditCardNumber(String img, String number) {

        // The event is logged before the dialog appears, so it is recorded even if the call is
        // never confirmed.
        FlurryAgent.logEvent(getString(R.string.flurry_pae_oppo_carte_tel));
        // The arguments are a title, body text, the caller's image and formatted number, an empty
        // string, the singleton's tariff and a Flurry event name string.
        CustomDialog dialog = new CustomDialog(getActivity(), getResources().getString(R.string.title_pop_opposition),
                getResources().getString(R.string.text_pop_centre_opposition),
                img,
                number,
                "",
                TelephoneAssistanceSingleton.getInstance().getTarifnumoppo1(),
                getString(R.string.flurry_pae_assistance_opposition_appel_confirme));
        dialog.show();
    }

}
