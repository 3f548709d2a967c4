/*
 * Shows the business card and cheque opposition screen, whose texts and two card numbers come from
 * the object returned by TauxSingleton.getOppoCBEnt(). After inflation, onViewCreated sets the
 * grey background and runs setupViews. setupViews finds the views by id, copies each non-null
 * field of that object into its view and attaches the click handlers. Every field is read through
 * a fresh getInstance() call. When its part of the data is null, a text is skipped, so the layout
 * text stays, and a card or online tap is ignored. The cheque button reads separate cheque getters
 * and has no such guard.
 */
package com.teldatec.cdn.activity.numeros_utiles;

import com.flurry.android.FlurryAgent;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.component.CustomDialog.CustomDialog;
import com.teldatec.cdn.activity.component.CustomDialog.CustomDialogEnt;
import com.teldatec.cdn.activity.singleton.TauxSingleton;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;


public class OppositionEntController extends BaseController {

    /**
     * getHeaderTitle returns its own literal rather than reading this field, so the two can drift
     * apart.
     */
    public static String MY_SPACE_HEADER_TITLE = "Oppositions";

    AppCompatTextView titleTextView;
    private ConstraintLayout cbTel1Layout;
    private ConstraintLayout cbTel2Layout;
    private AppCompatTextView cbTel1Text;
    private AppCompatTextView cbTel2Text;
    private AppCompatButton cbOppoLayout;
    private AppCompatTextView oppoCbText;
    private ConstraintLayout chequeTelLayout;
    private AppCompatTextView oppoCbInfoText;
    private CustomDialog customDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.oppositions_ent_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The theme-aware getColor(int, Theme) exists only from API 23, so devices at API 22
        // (LOLLIPOP_MR1) or lower use the single-argument form.
        view.setBackgroundColor( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ? this.getResources().getColor(R.color.grey_profil, getActivity().getTheme()) : this.getResources().getColor(R.color.grey_profil ));
        setupViews(view);
    }

    private void setupViews(View view){
        titleTextView = (view).findViewById(R.id.title_opposition);
        cbTel1Layout = view.findViewById(R.id.button_cb_tel_1);
        cbTel2Layout = view.findViewById(R.id.button_cb_tel_2);
        cbTel1Text = view.findViewById(R.id.text_cb_tel_1);
        cbTel2Text = view.findViewById(R.id.text_cb_tel_2);
        cbOppoLayout = view.findViewById(R.id.button_oppo_ligne);
        oppoCbText = view.findViewById(R.id.oppoCBTexte);
        chequeTelLayout = view.findViewById(R.id.button_cheque_tel);
        oppoCbInfoText = view.findViewById(R.id.oppoCBInfo);

        // Each of the five blocks below checks getOppoCBEnt() on its own. A null object leaves all
        // five views with their layout text, while a present object with one null field skips only
        // that field's view.
        if(TauxSingleton.getInstance().getOppoCBEnt() != null){
            if(TauxSingleton.getInstance().getOppoCBEnt().oppoCBTexte != null ){
                oppoCbText.setText(TauxSingleton.getInstance().getOppoCBEnt().oppoCBTexte);
            }
        }

        if(TauxSingleton.getInstance().getOppoCBEnt() != null){
            // This check covers both oppoCBTel1 and its label, and the same applies to oppoCBTel2
            // below.
            if(TauxSingleton.getInstance().getOppoCBEnt().oppoCBTel1 != null && TauxSingleton.getInstance().getOppoCBEnt().oppoCBTel1.oppoCBTelLibelle != null ){
                cbTel1Text.setText(TauxSingleton.getInstance().getOppoCBEnt().oppoCBTel1.oppoCBTelLibelle);
            }
        }

        if(TauxSingleton.getInstance().getOppoCBEnt() != null){
            if(TauxSingleton.getInstance().getOppoCBEnt().oppoCBTel2 != null && TauxSingleton.getInstance().getOppoCBEnt().oppoCBTel2.oppoCBTelLibelle != null ){
                cbTel2Text.setText(TauxSingleton.getInstance().getOppoCBEnt().oppoCBTel2.oppoCBTelLibelle);
            }
        }

        if(TauxSingleton.getInstance().getOppoCBEnt() != null){
            if(TauxSingleton.getInstance().getOppoCBEnt().oppoCBEnLigneLibelle != null ){
                // Here the online button's own caption is replaced by oppoCBEnLigneLibelle when it
                // is present.
                cbOppoLayout.setText(TauxSingleton.getInstance().getOppoCBEnt().oppoCBEnLigneLibelle);
            }
        }

        if(TauxSingleton.getInstance().getOppoCBEnt() != null){
            if(TauxSingleton.getInstance().getOppoCBEnt().oppoCBInfo != null ){
                oppoCbInfoText.setText(TauxSingleton.getInstance().getOppoCBEnt().oppoCBInfo);
            }
        }

        cbTel1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null object or a null oppoCBTel1, the tap is ignored and no analytics
                // event is logged. oppoCBNumero itself is not checked and goes straight to
                // Utile.getFormattedPhone.
                if(TauxSingleton.getInstance().getOppoCBEnt() == null || TauxSingleton.getInstance().getOppoCBEnt().oppoCBTel1 == null){
                    return;
                }
                FlurryAgent.logEvent(getString(R.string.flurry_opposition_carte_business_appel));

                // CustomDialogEnt takes no tariff argument. Its arguments are the activity, the
                // title, the body text, the image, the formatted number, an empty string and the
                // confirm event name.
                new CustomDialogEnt(
                    getActivity(),
                    getResources().getString(R.string.title_pop_opposition),
                    getResources().getString(R.string.text_pop_centre_opposition),
                    TauxSingleton.getInstance().getImgOpposition1Ent(),
                    Utile.getFormattedPhone(TauxSingleton.getInstance().getOppoCBEnt().oppoCBTel1.oppoCBNumero),
                    "",
                    getString(R.string.flurry_opposition_carte_business_appel_confirme)
                ).show();
            }
        });


        cbTel2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard as the first card button, applied to oppoCBTel2. A match opens the
                // dialog with the second business image and the affaires analytics event names.
                if(TauxSingleton.getInstance().getOppoCBEnt() == null || TauxSingleton.getInstance().getOppoCBEnt().oppoCBTel2 == null){
                    return;
                }
                FlurryAgent.logEvent(getString(R.string.flurry_opposition_carte_affaires_appel));

                new CustomDialogEnt(
                    getActivity(),
                    getResources().getString(R.string.title_pop_opposition),
                    getResources().getString(R.string.text_pop_centre_opposition),
                    TauxSingleton.getInstance().getImgOpposition2Ent(),
                    Utile.getFormattedPhone(TauxSingleton.getInstance().getOppoCBEnt().oppoCBTel2.oppoCBNumero),
                    "",
                    getString(R.string.flurry_opposition_carte_affaires_appel_confirme)
                ).show();
            }
        });


        cbOppoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the object itself is checked here. oppoCBEnLigneUrl is appended unchanged
                // after the literal {wsBaseUrl} token.
                if(TauxSingleton.getInstance().getOppoCBEnt() == null){
                    return;
                }
                NavigationRequest navigationRequest = new NavigationRequest(TeldatecFeaturesPlugin.getConsumedNavigation("WebViewController"));
                navigationRequest.getParameters().putString("insideUrl", "{wsBaseUrl}" + TauxSingleton.getInstance().getOppoCBEnt().oppoCBEnLigneUrl );
                navigationRequest.getParameters().putString("headerTitle", getString(R.string.oppositions_title));
                // If the main menu has no "cdnCartes" entry, navigation still goes ahead without a
                // main menu entry attached.
                MenuEntry menuEntry = MenuEntryHelper.getMenuEntryByIdentifier("cdnCartes", BaseTemplate.getApplicationContext().getMainMenuEntries());
                if(menuEntry != null) {
                    navigationRequest.setMainMenuEntry(menuEntry);
                }
                // The returned stream is subscribed with a DefaultObserver, so no navigation
                // result or error is handled here.
                BasePlugin.getPluginContext().navigateTo(navigationRequest).subscribe(new DefaultObserver<>());

            }
        });

        chequeTelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the card buttons, this one reads getOppoChequeNumero() and
                // getImageOpposition2() rather than getOppoCBEnt(). It logs no event when tapped
                // and passes null where the other dialogs take a confirm event name.
                new CustomDialogEnt(
                    getActivity(),
                    getResources().getString(R.string.title_pop_opposition),
                    getResources().getString(R.string.text_pop_centre_opposition),
                    TauxSingleton.getInstance().getImageOpposition2(),
                    Utile.getFormattedPhone(TauxSingleton.getInstance().getOppoChequeNumero()),
                    "",
                    null
                ).show();
            }
        });
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public boolean showTabbar() {
        return true;
    }

    @Override
    public String getHeaderTitle() {
        // This literal is returned as is and is not read from MY_SPACE_HEADER_TITLE.
        return "Oppositions";
    }

}
