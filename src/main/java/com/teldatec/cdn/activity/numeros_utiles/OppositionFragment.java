/*
 * Builds a screen of card and cheque opposition details from the shared TauxSingleton values and
 * turns its buttons into actions. onCreateView inflates the layout, setupContent fills the labels
 * and registers this fragment as click listener, and initContent may open a call dialog on its own
 * when a watch path is set. onClick opens a CustomDialog for the card or cheque number, closes the
 * content, or navigates to a web view for the online opposition link. The customDialog field is
 * shared by these paths, and dismissPopupProperly closes it before the watch-path dialog opens and
 * whenever the fragment pauses.
 */
package com.teldatec.cdn.activity.numeros_utiles;

import com.flurry.android.FlurryAgent;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.component.CustomDialog.CustomDialog;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.singleton.TauxSingleton;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;


public class OppositionFragment extends AContent implements View.OnClickListener
{
    /**
     * Tag for the debug logs of the raw and cleaned opposition text in setupContent.
     */
    private static final String TAG = OppositionFragment.class.getSimpleName();

    // Private attributes

    private Activity parentActivity;

    private View mOriginalContentView;

    private ImageButton backButton;
    private Button btnOppoCBTel, btnOppoCBEnLigne, btnOppoCheque;

    /**
     * Last dialog opened by this fragment. Each new dialog replaces the reference, and only the
     * dialog held here can be closed by dismissPopupProperly.
     */
    private CustomDialog customDialog = null;


    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        parentActivity = activity;
        CdnLog.d("OppositionFragment", "onAttach() done!");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        // The view must be inflated first, because setupContent looks up every widget inside
        // mOriginalContentView.
        mOriginalContentView = inflate(inflater, container, R.layout.content_opposition_numutiles);

        setupContent();

        initContent();

        return mOriginalContentView;
    }


    private void setupContent()
    {
        // Every widget below is looked up by id in this layout; a missing id would give null and
        // fail on the first setOnClickListener or setText.
        backButton = (ImageButton) mOriginalContentView.findViewById(R.id.btnRetour);
        backButton.setOnClickListener(this);

        final TextView oppoCBTitre = (TextView) mOriginalContentView.findViewById(R.id.oppoCBTitre);

        btnOppoCBTel = (Button) mOriginalContentView.findViewById(R.id.btnOppoCBTel);
        final TextView oppoCBTelLibelle = (TextView) mOriginalContentView.findViewById(R.id.oppoCBTelLibelle);
        btnOppoCBEnLigne = (Button) mOriginalContentView.findViewById(R.id.btnOppoCBEnLigne);
        final TextView oppoCBEnLigneLibelle = (TextView) mOriginalContentView.findViewById(R.id.oppoCBEnLigneLibelle);

        final TextView oppoCBTexte = (TextView) mOriginalContentView.findViewById(R.id.oppoCBTexte);

        final TextView oppoChequeTitre = (TextView) mOriginalContentView.findViewById(R.id.oppoChequeTitre);
        btnOppoCheque = (Button) mOriginalContentView.findViewById(R.id.btnOppoCheque);
        final TextView oppoChequeLibelle = (TextView) mOriginalContentView.findViewById(R.id.oppoChequeLibelle);

        btnOppoCBTel.setOnClickListener(this);
        // String.format puts a dash before the title; a null title would show as "- null".
        oppoCBTitre.setText(String.format("- %s", TauxSingleton.getInstance().getOppoCBTitre()));
        oppoCBTelLibelle.setText(TauxSingleton.getInstance().getOppoCBTelLibelle());
        btnOppoCBEnLigne.setOnClickListener(this);
        oppoCBEnLigneLibelle.setText(TauxSingleton.getInstance().getOppoCBEnLigneLibelle());

        // Unlike the info text further down, this value is not null-checked, so trim() requires
        // the singleton to hold a text.
        String oppoCBTexteTxt = TauxSingleton.getInstance().getOppoCBTexte();
        CdnLog.d(TAG, "oppoCBTexte raw : " + oppoCBTexteTxt);
        // Trims, drops line breaks and collapses runs of spaces, so "  Call\n  the   centre "
        // becomes "Call the centre". Line breaks are removed without a space, so "a\nb" becomes
        // "ab".
        oppoCBTexteTxt =
            oppoCBTexteTxt.trim().replaceAll("\n", "").replaceAll("( )+", " ");
        CdnLog.d(TAG, "oppoCBTexte cleaned : " + oppoCBTexteTxt);
        oppoCBTexte.setText(oppoCBTexteTxt);

        final TextView oppoCBInfo = (TextView) mOriginalContentView.findViewById(R.id.oppoCBInfo);
        String oppoCBInfoTxt = TauxSingleton.getInstance().getOppoCBInfo();
        // When there is no info text, the label keeps whatever text the layout gives it.
        if (oppoCBInfoTxt != null)
        {
            oppoCBInfo.setText(oppoCBInfoTxt);
        }

        btnOppoCheque.setOnClickListener(this);
        oppoChequeTitre.setText(String.format("- %s", TauxSingleton.getInstance().getOppoChequeTitre()));
        oppoChequeLibelle.setText(TauxSingleton.getInstance().getOppoChequeLibelle());

    }

    // Opens the call dialog requested through the watch path, if any
    private void initContent()
    {
        // Only a non-empty watch path triggers a dialog; with an empty or null path the method
        // does nothing.
        final String watchPath = getWatchPath();
        if (!TextUtils.isEmpty(watchPath))
        {
            // Closes any dialog already on screen so the one opened below does not stack on top of
            // it.
            dismissPopupProperly();
            // The Handler is created in onCreateView and runs the dialog 400 ms later on that
            // thread's looper, after the view has been returned.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The fragment may have been detached during the delay; without this check
                    // getString and the resources of a detached fragment would be used.
                    if (isAdded())
                    {
                        // Only these two exact paths open a dialog. Any other path opens nothing,
                        // but it is still cleared below.
                        if ("/cdn-wear-appel-opposition-carte-bancaire".equals(watchPath))
                        {
                            customDialog =
                                new CustomDialog(parentActivity,
                                                 parentActivity.getResources().getString(R.string.title_pop_opposition),
                                                 parentActivity.getResources().getString(R.string.text_pop_centre_opposition),
                                                 TauxSingleton.getInstance().getImageOpposition1(),
                                                 Utile.getFormattedPhone(TauxSingleton.getInstance().getOppoCBNumero()),
                                                 "",
                                                 // tarif
                                                 TauxSingleton.getInstance().getTarifOpposition1(),
                                                 getString(R.string.flurry_opposition_carte_appel_confirme));
                            customDialog.show();
                        }
                        else if ("/cdn-wear-appel-opposition-cheque".equals(watchPath))
                        {
                            customDialog =
                                new CustomDialog(parentActivity,
                                                 parentActivity.getApplication().getResources().getString(R.string.title_pop_opposition),
                                                 parentActivity.getResources().getString(R.string.text_pop_centre_opposition),
                                                 TauxSingleton.getInstance().getImgOppochequeUrl(),
                                                 Utile.getFormattedPhone(TauxSingleton.getInstance().getOppoChequeNumero()),
                                                 "",
                                                 // tarif
                                                 TauxSingleton.getInstance().getOppoChequeTarif(),
                                                 parentActivity.getResources().getString(R.string.flurry_opposition_cheque_appel_confirme));
                            customDialog.show();
                        }
                        // Clearing the path means a later initContent, for example when the view
                        // is created again, finds it empty and does not reopen the dialog.
                        setWatchPath("");
                    }
                }
            }, 400L);
        }
    }

    @Override
    public void onClick(final View v)
    {
        // Clicks are told apart by comparing the view with the stored button references, so only
        // the four buttons wired in setupContent lead to an action.
        if (v == btnOppoCBTel)
        {
            if (isAdded())
            {
                // The Flurry event for the button press is logged before the dialog opens; a
                // separate confirm event name is passed into the dialog.
                FlurryAgent.logEvent(getString(R.string.flurry_opposition_carte_appel));
                customDialog =
                    new CustomDialog(parentActivity,
                                     parentActivity.getResources().getString(R.string.title_pop_opposition),
                                     parentActivity.getResources().getString(R.string.text_pop_centre_opposition),
                                     TauxSingleton.getInstance().getImageOpposition1(),
                                     Utile.getFormattedPhone(TauxSingleton.getInstance().getNumeroOpposition1()),
                                     "",
                                     // tarif
                                     TauxSingleton.getInstance().getTarifOpposition1(),
                                     getString(R.string.flurry_opposition_carte_appel_confirme));
                customDialog.show();
            }
        }
        else if (v == btnOppoCheque)
        {
            if (isAdded())
            {
                FlurryAgent.logEvent(getString(R.string.flurry_opposition_cheque_appel));
                customDialog =
                    new CustomDialog(parentActivity,
                                     parentActivity.getResources().getString(R.string.title_pop_opposition),
                                     parentActivity.getResources().getString(R.string.text_pop_centre_opposition),
                                     TauxSingleton.getInstance().getImgOppochequeUrl(),
                                     Utile.getFormattedPhone(TauxSingleton.getInstance().getOppoChequeNumero()),
                                     "",
                                     // tarif
                                     TauxSingleton.getInstance().getOppoChequeTarif(),
                                     getString(R.string.flurry_opposition_cheque_appel_confirme));
                customDialog.show();
            }
        }
        else if (v == backButton)
        {
            // Back closes this content through AContent and opens no dialog.
            closeContent();
        }
        else if (v == btnOppoCBEnLigne)
        {
            // Opens the online opposition page through the web view navigation exposed by the
            // features plugin, not through a dialog.
            NavigationRequest request =
                new NavigationRequest(TeldatecFeaturesPlugin.getConsumedNavigation("WebViewController"));
            // The URL is the literal placeholder "{wsBaseUrl}" followed by the path from the
            // singleton.
            request.getParameters().putString("insideUrl",
                                              "{wsBaseUrl}"
                                                  + TauxSingleton.getInstance().getOppoCBEnLigneURL());
            request.getParameters().putString("headerTitle", getString(R.string.oppositions_title));

            // Set Main Menu Entry
            final MenuEntry menuEntry =
                MenuEntryHelper.getMenuEntryByIdentifier("cdnCartes", BaseTemplate.getApplicationContext().getMainMenuEntries());
            if (menuEntry != null)
            {
                request.setMainMenuEntry(menuEntry);
            }

            // The navigation result is subscribed with a DefaultObserver and is not read here.
            BasePlugin.getPluginContext().navigateTo(request).subscribe(new DefaultObserver<>());
        }
    }

    private void dismissPopupProperly()
    {
        // Both checks keep this a no-op when no dialog was ever created or the current one is
        // already closed, so it can be called more than once.
        if ((customDialog != null) && customDialog.isShowing())
        {
            customDialog.dismiss();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Any dialog opened from this screen is closed as soon as the fragment pauses.
        dismissPopupProperly();
    }

}
