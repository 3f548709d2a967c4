/*
 * Shows the card-blocking contacts for business cards abroad as a content panel inside a parent
 * screen. onCreateView inflates the layout into the parent's holder, then setupContent binds the
 * views and registers this class as their click listener, and initContent fills the info text from
 * TelephoneAssistanceSingleton. onClick routes each tap: back closes the panel, the two phone
 * areas log an analytics event and open a call dialog, and the online button opens a web view on
 * the blocking URL. Every tap is then passed on to the parent's onClick.
 */
package com.teldatec.cdn.activity.etranger.content;

import com.flurry.android.FlurryAgent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.component.CustomDialog.CustomDialogEnt;
import com.teldatec.cdn.activity.singleton.TelephoneAssistanceSingleton;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;


public class EtrangerAssistanceCentreOppositionContentEnt extends EtrangerMainContent implements View.OnClickListener {

    ImageButton btnRetour;

    //Opposition Carte bancaire affaires
    TextView oppoCBEntAffaireLibelle;
    TextView oppoCBEntAffaireEnLigneURL;
    TextView OppoCBEntAffaireTelLibelle;
    TextView oppoCBEntAffaireTexte;
    Button btnOppoCBEntAffaireEnLigne;
    Button btnOppoCBEntAffaireTel;
    //Opposition Carte bancaire business
    TextView oppoCBEntBusinessLibelle;
    TextView oppoCBEntBusinessTelLibelle;
    TextView oppoCBEntBusinessTexte;
    Button btnOppoCBEntBusinessTel;
    //Scroll view
    ScrollView scrollViewInfos;

    //Information
    TextView oppoCBEntInfo;

    private ConstraintLayout layoutButtonTelMasterBusi;
    private AppCompatButton buttonOppoMasterBusi;
    private ConstraintLayout layoutButtonTelMasterCorp;
    private AppCompatTextView textMasterBusi;
    private AppCompatTextView textMasterCorp;
    private AppCompatTextView infoTexte;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with attachToRoot true places the layout inside mSpecificContentHolder, so the
        // method returns the parent's root view mViewMainContentEtranger, not the inflated layout.
        inflater.inflate(R.layout.etranger_assistance_centre_opposition_content_ent, mSpecificContentHolder, true);

        // setupContent must run first: initContent writes to infoTexte, which is still null until
        // setupContent looks it up.
        setupContent();
        initContent();

        return mViewMainContentEtranger;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupContent() {
        btnRetour = (ImageButton) mViewMainContentEtranger.findViewById(R.id.btnRetour);
        btnRetour.setOnClickListener(this);

        // The phone entries are ConstraintLayouts made clickable, so onClick compares against
        // these layouts, not against inner buttons.
        layoutButtonTelMasterBusi = mViewMainContentEtranger.findViewById(R.id.button_cb_tel_master_busi);
        buttonOppoMasterBusi = mViewMainContentEtranger.findViewById(R.id.button_oppo_ligne);
        textMasterBusi = mViewMainContentEtranger.findViewById(R.id.oppoCBTexte);
        layoutButtonTelMasterBusi.setOnClickListener(this);
        buttonOppoMasterBusi.setOnClickListener(this);


        layoutButtonTelMasterCorp = mViewMainContentEtranger.findViewById(R.id.button_tel_master_corp);
        textMasterCorp = mViewMainContentEtranger.findViewById(R.id.master_corp_info);
        layoutButtonTelMasterCorp.setOnClickListener(this);

        infoTexte = mViewMainContentEtranger.findViewById(R.id.oppoCBInfo);

    }

    /**
     * The singleton value is applied only when it is not null; otherwise the text set in the
     * layout stays shown.
     */
    private void initContent() {
        // texte info
        if (TelephoneAssistanceSingleton.getInstance().getOppoCBEntInfo() != null)
        {
            infoTexte.setText(TelephoneAssistanceSingleton.getInstance().getOppoCBEntInfo());
        }
    }

    @Override
    public void onClick(View view) {
        // The checks are separate ifs rather than else-ifs, but a view can equal at most one
        // field, so one branch runs at most, and super.onClick still runs afterwards, even after
        // closeContent.
        if (view == btnRetour) {
            closeContent();
        }

        if (view == layoutButtonTelMasterBusi) {
            FlurryAgent.logEvent(getString(R.string.flurry_pae_oppo_carte_tel));
            // The business phone area uses the business image and business number from the
            // singleton, and the number is formatted by Utile before display. The empty string
            // fills a dialog argument with no value, and the last string is the analytics event
            // passed to the dialog.
            new CustomDialogEnt(getActivity(),
                    getResources().getString(R.string.title_pop_opposition),
                    getResources().getString(R.string.text_pop_centre_opposition),
                    TelephoneAssistanceSingleton.getInstance().getImgOppoENTBUSINESS(),
                    Utile.getFormattedPhone
                            (TelephoneAssistanceSingleton.getInstance().getOppoCBEntBusinessTelNumero()), "",
                    getString(R.string.flurry_pae_assistance_opposition_appel_confirme)
            ).show();

        }

        if (view == buttonOppoMasterBusi) {
            FlurryAgent.logEvent(getString(R.string.flurry_pae_opppo_carte_en_ligne));
            NavigationRequest navigationRequest = new NavigationRequest(TeldatecFeaturesPlugin.getConsumedNavigation("WebViewController"));
            // The URL begins with the literal text {wsBaseUrl}, not a resolved host: a stored path
            // "/oppo" becomes "{wsBaseUrl}/oppo".
            navigationRequest.getParameters().putString("insideUrl", "{wsBaseUrl}" + TelephoneAssistanceSingleton.getInstance().getOppoCBEntAffaireEnLigneURL());
            navigationRequest.getParameters().putString("headerTitle", getString(R.string.oppositions_title));
            // The request is tied to the "cdnCartes" main-menu entry only when that entry exists;
            // otherwise it is sent with no main menu entry.
            MenuEntry cdnCartes = MenuEntryHelper.getMenuEntryByIdentifier("cdnCartes", BaseTemplate.getApplicationContext().getMainMenuEntries());
            if (cdnCartes != null) {
                navigationRequest.setMainMenuEntry(cdnCartes);
            }
            // The navigation result is subscribed with a DefaultObserver, so no outcome is handled
            // in this class.
            BasePlugin.getPluginContext().navigateTo(navigationRequest).subscribe(new DefaultObserver<>());
        }

        if (view == layoutButtonTelMasterCorp) {
            FlurryAgent.logEvent(getString(R.string.flurry_pae_oppo_carte_tel));
            // Unlike the business area, this corporate area uses the affaires image and the
            // affaires phone number, with the same title, text and analytics event.
            new CustomDialogEnt(getActivity(),
                    getResources().getString(R.string.title_pop_opposition),
                    getResources().getString(R.string.text_pop_centre_opposition),
                    TelephoneAssistanceSingleton.getInstance().getImgAffairesEnt(),
                    Utile.getFormattedPhone(TelephoneAssistanceSingleton.getInstance().getOppoCBEntAffaireTelNumero()), "",
                    getString(R.string.flurry_pae_assistance_opposition_appel_confirme)).show();

        }
        super.onClick(view);
    }

}
