/*
 * Shows the card and cheque opposition screen, with its texts and dialog contents read from
 * TauxSingleton. onCreateView inflates the layout, and onViewCreated sets the grey background
 * before setupViews, which must run after inflation because it finds every view by id. The card
 * and cheque call buttons open a CustomDialog, the online button opens a web view of the
 * opposition URL, and the insurance button places a direct phone call once CALL_PHONE is held.
 */
package com.teldatec.cdn.activity.numeros_utiles;

import com.flurry.android.FlurryAgent;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.component.CustomDialog.CustomDialog;
import com.teldatec.cdn.activity.singleton.TauxSingleton;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;


public class OppositionController extends BaseController {

    /**
     * getHeaderTitle returns its own literal instead of reading this public, non-final field, so
     * changing one leaves the other unchanged.
     */
    public static String MY_SPACE_HEADER_TITLE = "Oppositions";

    private ConstraintLayout cbTelLayout;
    private AppCompatButton cbOppoLayout;
    private AppCompatTextView oppoCbText;
    private ConstraintLayout chequeTelLayout;
    private AppCompatTextView oppoCbInfoText;
    private ConstraintLayout assuranceTelLayout;
    /**
     * Holds only the most recently opened dialog, because each call tap replaces it with a new
     * instance.
     */
    private CustomDialog customDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.oppositions_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The theme-aware getColor(int, Theme) exists only from API 23, so devices at API 22
        // (LOLLIPOP_MR1) or lower use the single-argument form.
        view.setBackgroundColor( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ? this.getResources().getColor(R.color.grey_profil, getActivity().getTheme()) : this.getResources().getColor(R.color.grey_profil ));

        setupViews(view);
    }

    private void setupViews(View view){
        cbTelLayout = view.findViewById(R.id.button_cb_tel);
        cbOppoLayout = view.findViewById(R.id.button_oppo_ligne);
        oppoCbText = view.findViewById(R.id.oppoCBTexte);
        chequeTelLayout = view.findViewById(R.id.button_cheque_tel);
        oppoCbInfoText = view.findViewById(R.id.oppoCBInfo);
        assuranceTelLayout = view.findViewById(R.id.view_assu_tel);

        // Drop line breaks and collapse repeated spaces
        String oppoCbCleanText =  TauxSingleton.getInstance().getOppoCBTexte().trim().replaceAll("\n", "").replaceAll("( )+", " ");
        // Example of the cleanup above: " Appelez \n  le  centre " trims to "Appelez \n  le
        // centre", loses the break to give "Appelez   le  centre", then collapses to "Appelez le
        // centre". A break with no space around it joins the two words.
        oppoCbText.setText(oppoCbCleanText);
        String oppoCbInfoCleanText =  TauxSingleton.getInstance().getOppoCBInfo();
        // A null info text leaves the layout's own oppoCBInfo text in place.
        if(oppoCbInfoCleanText != null ){
            oppoCbInfoText.setText(oppoCbInfoCleanText);
        }

        cbTelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent(getString(R.string.flurry_opposition_carte_appel));

                // The arguments, in order, are the activity, the title, the body text, the
                // opposition image, the number passed through Utile.getFormattedPhone, an empty
                // string, the tariff and the confirm analytics event name.
                customDialog = new CustomDialog(
                        getActivity(),
                        getContext().getResources().getString(R.string.title_pop_opposition),
                        getContext().getResources().getString(R.string.text_pop_centre_opposition),
                        TauxSingleton.getInstance().getImageOpposition1(),
                        Utile.getFormattedPhone(TauxSingleton.getInstance().getNumeroOpposition1()),
                        "",
                        TauxSingleton.getInstance().getTarifOpposition1(),
                        getString(R.string.flurry_opposition_carte_appel_confirme)
                );

                customDialog.show();
            }
        });

        cbOppoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path from TauxSingleton is passed with the literal {wsBaseUrl} token in
                // front of it, not with a resolved address.
                NavigationRequest navigationRequest = new NavigationRequest(TeldatecFeaturesPlugin.getConsumedNavigation("WebViewController"));
                navigationRequest.getParameters().putString("insideUrl", "{wsBaseUrl}" + TauxSingleton.getInstance().getOppoCBEnLigneURL());
                navigationRequest.getParameters().putString("headerTitle", getString(R.string.oppositions_title));
                MenuEntry menuEntry = MenuEntryHelper.getMenuEntryByIdentifier("cdnCartes", BaseTemplate.getApplicationContext().getMainMenuEntries());
                // If the main menu has no "cdnCartes" entry, navigation still goes ahead without a
                // main menu entry attached.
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
                FlurryAgent.logEvent(getString(R.string.flurry_opposition_cheque_appel));

                customDialog = new CustomDialog(
                        getActivity(),
                        getContext().getResources().getString(R.string.title_pop_opposition),
                        getContext().getResources().getString(R.string.text_pop_centre_opposition),
                        TauxSingleton.getInstance().getImgOppochequeUrl(),
                        Utile.getFormattedPhone(TauxSingleton.getInstance().getOppoChequeNumero()),
                        "",
                        TauxSingleton.getInstance().getOppoChequeTarif(),
                        getString(R.string.flurry_opposition_cheque_appel_confirme)
                );


                customDialog.show();
            }
        });

        assuranceTelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String[] perms = { Manifest.permission.CALL_PHONE};

                    // If CALL_PHONE is not granted, this tap only asks the plugin's permission
                    // system for it and places no call. A later tap, after the grant, reaches the
                    // else branch.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        BasePlugin.getPluginContext().getPermissionsSystem().checkBulkPermissions(perms);
                    } else {
                        // ACTION_CALL dials the fixed number in the URI straight away, without
                        // going through the dialer, so it needs the permission checked above.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0123456789") );
                        getContext().startActivity(intent);
                    }
                } catch (Exception e) {
                    // Any failure from the permission check or from startActivity is only logged
                    // at debug level, and the tap then ends without a message.
                    CdnLog.d( "OppositonController", "OnClick assuTel error msg: " + e.getMessage() );
                }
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
        return "Oppositions";
    }

}
