/*
 * Builds a business variant of the opposition screen whose card details come from the
 * getOppoCBEnt() object of TauxSingleton, with two card phone buttons, an online link and a cheque
 * button. onCreateView inflates the layout, setupContent fills each label only when its card value
 * is present and wires the clicks, then custom fonts are applied to the whole view. onClick opens
 * a CustomDialogEnt for a phone number or starts a web view navigation, returning early when the
 * needed card data is missing. Dialogs are local to each click and are not tracked or dismissed by
 * the fragment.
 */
package com.teldatec.cdn.activity.numeros_utiles;

import com.flurry.android.FlurryAgent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.component.CustomDialog.CustomDialogEnt;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.singleton.TauxSingleton;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.composer.coreapi.views.utils.FontUtils;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;


public class OppositionFragmentEnt extends AContent implements View.OnClickListener {
    // Private attributes
    View mOriginalContentView;
    TextView oppoCBTitre;
    ImageButton btnRetour;
    Button btnOppoCBTe1, btnOppoCBTe2, btnOppoCBEnLigne, btnOppoCheque;
    TextView oppoCBTel1Libelle, oppoCBTel2Libelle, oppoCBEnLigneLibelle;
    TextView oppoCBTexte;
    TextView oppoChequeTitre;
    TextView oppoChequeLibelle;
    TextView oppoCBInfo;

    /**
     * Requires mOriginalContentView to be inflated already, since every widget is found by id
     * inside it.
     */
    private void setupContent()
    {
        oppoCBTitre = (TextView) mOriginalContentView.findViewById(R.id.oppoCBTitre);
        btnRetour = (ImageButton) mOriginalContentView.findViewById(R.id.btnRetour);
        btnRetour.setOnClickListener(this);

        btnOppoCBTe1 = (Button) mOriginalContentView.findViewById(R.id.btnOppoCBTe1);
        btnOppoCBTe2 = (Button) mOriginalContentView.findViewById(R.id.btnOppoCBTe2);
        btnOppoCBEnLigne = (Button) mOriginalContentView.findViewById(R.id.btnOppoCBEnLigne);
        btnOppoCheque = (Button) mOriginalContentView.findViewById(R.id.btnOppoCheque);

        oppoCBTel1Libelle = (TextView) mOriginalContentView.findViewById(R.id.oppoCBTel1Libelle);
        oppoCBTel2Libelle = (TextView) mOriginalContentView.findViewById(R.id.oppoCBTel2Libelle);
        oppoCBEnLigneLibelle =
            (TextView) mOriginalContentView.findViewById(R.id.oppoCBEnLigneLibelle);
        oppoCBTexte = (TextView) mOriginalContentView.findViewById(R.id.oppoCBTexte);
        oppoChequeTitre = (TextView) mOriginalContentView.findViewById(R.id.oppoChequeTitre);
        oppoChequeLibelle = (TextView) mOriginalContentView.findViewById(R.id.oppoChequeLibelle);
        oppoCBInfo = (TextView) mOriginalContentView.findViewById(R.id.oppoCBInfo);

        // Each card label is set only when the card object and that value are non-null; otherwise
        // the layout's own text stays.
        if (TauxSingleton.getInstance().getOppoCBEnt() != null
                && TauxSingleton.getInstance().getOppoCBEnt().oppoCBTitre != null) {
            oppoCBTitre.setText(TauxSingleton.getInstance().getOppoCBEnt().oppoCBTitre);
        }
        if (TauxSingleton.getInstance().getOppoCBEnt() != null
                && TauxSingleton.getInstance().getOppoCBEnt().oppoCBTexte != null) {
            oppoCBTexte.setText(TauxSingleton.getInstance().getOppoCBEnt().oppoCBTexte);
        }

        // Listeners are set on all four buttons even when card data is missing; onClick handles
        // that case itself.
        btnOppoCBTe1.setOnClickListener(this);
        btnOppoCBTe2.setOnClickListener(this);
        btnOppoCBEnLigne.setOnClickListener(this);
        btnOppoCheque.setOnClickListener(this);

        // The null check covers the card object, oppoCBTel1 and its label.
        if (TauxSingleton.getInstance().getOppoCBEnt() != null
                && TauxSingleton.getInstance().getOppoCBEnt().oppoCBTel1 != null
                && TauxSingleton.getInstance().getOppoCBEnt().oppoCBTel1.oppoCBTelLibelle != null) {
            oppoCBTel1Libelle.setText(TauxSingleton.getInstance().getOppoCBEnt().oppoCBTel1.oppoCBTelLibelle);
        }
        // As above for oppoCBTel2.
        if (TauxSingleton.getInstance().getOppoCBEnt() != null
                && TauxSingleton.getInstance().getOppoCBEnt().oppoCBTel2 != null
                && TauxSingleton.getInstance().getOppoCBEnt().oppoCBTel2.oppoCBTelLibelle != null) {
            oppoCBTel2Libelle.setText(TauxSingleton.getInstance().getOppoCBEnt().oppoCBTel2.oppoCBTelLibelle);
        }
        if (TauxSingleton.getInstance().getOppoCBEnt() != null
                && TauxSingleton.getInstance().getOppoCBEnt().oppoCBEnLigneLibelle != null) {
            oppoCBEnLigneLibelle
                .setText(TauxSingleton.getInstance().getOppoCBEnt().oppoCBEnLigneLibelle);
        }
        // The cheque title and label come straight from TauxSingleton with no null check, unlike
        // the card values.
        oppoChequeTitre.setText(TauxSingleton.getInstance().getOppoChequeTitre());
        oppoChequeLibelle.setText(TauxSingleton.getInstance().getOppoChequeLibelle());

        if (TauxSingleton.getInstance().getOppoCBEnt() != null
                && TauxSingleton.getInstance().getOppoCBEnt().oppoCBInfo != null) {
            oppoCBInfo.setText(TauxSingleton.getInstance().getOppoCBEnt().oppoCBInfo);
        }
    }

    /**
     * Empty hook that runs on every resume.
     */
    private void initContent()
    {

    }

    @Override
    public void onResume() {
        // initContent runs before super.onResume.
        initContent();
        super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        mOriginalContentView =
            inflate(inflater, container, R.layout.content_opposition_numutiles_ent);

        setupContent();

        // Fonts are applied after setupContent, once the labels hold their text.
        FontUtils.applyCustomFont(mOriginalContentView,
                                  FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()),
                                  FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));
        return mOriginalContentView;
    }

    @Override
    public void onClick(final View v) {
        if (v == btnRetour) {
            closeContent();
        }
        else if (v == btnOppoCBTe1) {
            // Without the card object or its first phone entry, the click does nothing: no event
            // is logged and no dialog opens.
            if (TauxSingleton.getInstance().getOppoCBEnt() == null || TauxSingleton.getInstance().getOppoCBEnt().oppoCBTel1 == null) return;
            FlurryAgent.logEvent(getString(R.string.flurry_opposition_carte_business_appel));

            CustomDialogEnt dialog =
                new CustomDialogEnt(getActivity(),
                                    this.getResources().getString(R.string.title_pop_opposition),
                                    this.getResources()
                                        .getString(R.string.text_pop_centre_opposition),
                                    TauxSingleton.getInstance().getImgOpposition1Ent(),
                                    Utile.getFormattedPhone(TauxSingleton.getInstance()
                                        .getOppoCBEnt().oppoCBTel1.oppoCBNumero),
                                    "",
                                    getString(R.string.flurry_opposition_carte_business_appel_confirme));
            dialog.show();
        }
        else if (v == btnOppoCBTe2) {
            // Same guard as the first button, checked on the second phone entry.
            if (TauxSingleton.getInstance().getOppoCBEnt() == null || TauxSingleton.getInstance().getOppoCBEnt().oppoCBTel2 == null) return;
            FlurryAgent.logEvent(getString(R.string.flurry_opposition_carte_affaires_appel));

            CustomDialogEnt dialog =
                new CustomDialogEnt(getActivity(),
                                    this.getResources().getString(R.string.title_pop_opposition),
                                    this.getResources()
                                        .getString(R.string.text_pop_centre_opposition),
                                    TauxSingleton.getInstance().getImgOpposition2Ent(),
                                    Utile.getFormattedPhone(TauxSingleton.getInstance()
                                        .getOppoCBEnt().oppoCBTel2.oppoCBNumero),
                                    "",
                                    getString(R.string.flurry_opposition_carte_affaires_appel_confirme));
            dialog.show();
        }
        else if (v == btnOppoCBEnLigne) {
            // The online link needs only the card object; a null oppoCBEnLigneUrl would still be
            // appended after the placeholder.
            if (TauxSingleton.getInstance().getOppoCBEnt() == null) return;
            NavigationRequest request =
                new NavigationRequest(TeldatecFeaturesPlugin.getConsumedNavigation("WebViewController"));
            // The URL is the literal "{wsBaseUrl}" followed by the business card's online path.
            request.getParameters().putString("insideUrl", "{wsBaseUrl}"
                + TauxSingleton.getInstance().getOppoCBEnt().oppoCBEnLigneUrl);
            request.getParameters().putString("headerTitle", getString(R.string.oppositions_title));

            // Set Main Menu Entry
            final MenuEntry menuEntry =
                MenuEntryHelper.getMenuEntryByIdentifier("cdnCartes", BaseTemplate
                    .getApplicationContext().getMainMenuEntries());
            // The "cdnCartes" menu entry is attached only when the template lists it.
            if (menuEntry != null) request.setMainMenuEntry(menuEntry);

            BasePlugin.getPluginContext().navigateTo(request)
                .subscribe(new DefaultObserver<>());
        }
        else if (v == btnOppoCheque) {
            // The cheque dialog uses the general cheque number and image rather than the business
            // card object, logs no Flurry event on the press, and passes null as the last argument
            // where the card dialogs pass a confirm event name.
            CustomDialogEnt dialog =
                new CustomDialogEnt(getActivity(),
                                    this.getResources().getString(R.string.title_pop_opposition),
                                    this.getResources()
                                        .getString(R.string.text_pop_centre_opposition),
                                    TauxSingleton.getInstance().getImageOpposition2(),
                                    Utile.getFormattedPhone(TauxSingleton.getInstance()
                                        .getOppoChequeNumero()),
                                    "",
                                    null);
            dialog.show();
        }
    }

}
