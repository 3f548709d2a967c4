/*
 * Shows a screen of useful phone actions: a three-row list for oppositions, assistance and stock
 * orders, a set of buttons handled by onClick, and an action picked from the watch path when the
 * view opens. Assistance calls first ask for CALL_PHONE through PermissionsUtil. The dialog is
 * built only when the deferred observable from onGrantedPhoneCallPermission is subscribed. It
 * takes its number, hours, image and cost from TauxSingleton, with the set chosen by the client
 * status read from the "marche" preference. The dialog is kept in customDialog; each new dialog
 * first dismisses a showing one, and onPause dismisses it too. onCreateView must set
 * mOriginalContentView before setupContent and initContent read it.
 */
package com.teldatec.cdn.activity.numeros_utiles;

import com.flurry.android.FlurryAgent;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.component.CustomDialog.CustomDialog;
import com.teldatec.cdn.activity.component.menuWeb.OnMenuWebListener;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.singleton.TauxSingleton;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.models.PermissionInfo;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.utils.PermissionsUtil;
import com.ixrito.composer.coreapi.views.utils.FontUtils;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;
import com.ixrito.pluginocitofeatures.helpers.MiscHelper;

import rx.Observable;

import java.util.concurrent.Callable;

public class NumerosUtiles extends AContent
        implements View.OnClickListener, OnMenuWebListener {

    /**
     * Holds the dialog from the most recent display call; it stays referenced after dismissal, so
     * every reader rechecks isShowing before dismissing.
     */
    CustomDialog customDialog;
    TextView versionTxt;
    View mOriginalContentView;
    /**
     * layoutUnknown and layoutPro are the choice panels toggled by the assistance button; after
     * each onClick at most one of them is visible, and btnBlockBg is shown together with whichever
     * one is open.
     */
    View layoutUnknown;
    View layoutPro;
    Button btnOpposition;
    Button btnAssistance;
    Button btnOrdreBourse;
    Button btnAsso;
    Button btnPro;
    Button btnAutre;
    Button btnPro2;
    /**
     * Covers the background while a panel is open; clicking it hides both panels and itself.
     */
    Button btnBlockBg;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter mAdapter;


    /**
     * Computed by getStatusClient from the "marche" preference; picks both the onClick branch for
     * the assistance button and the number set used by the dialog.
     */
    enum StatusClient {
        CLIENT_PRO,
        CLIENT_PARTICULIER,
        CLIENT_INCONNU
    }

    /**
     * Dismisses only when a dialog exists and is showing; the reference is not cleared.
     */
    private void dismissDialogIfNeeded() {
        if (customDialog != null) {
            if (customDialog.isShowing()) {
                customDialog.dismiss();
            }
        }
    }

    /**
     * Requests CALL_PHONE and passes the observable from onGrantedPhoneCallPermission, so the
     * dialog is built only when PermissionsUtil subscribes to it, not at this call.
     */
    private void displayCallPopAssistance(StatusClient statusClient, String flurry) {
        PermissionsUtil.handlePermissionsWithObservable(new PermissionInfo<>(
                Manifest.permission.CALL_PHONE,
                onGrantedPhoneCallPermission(statusClient),
                null));
    }

    /**
     * Manage watch event
     */
    private void initContent() {
        // A non-empty watch path names an action to run automatically when the screen opens; an
        // empty or null path schedules nothing.
        final String action = getWatchPath();
        if (!TextUtils.isEmpty(action)) {

            // The 300 ms delay on a Handler of the current thread lets the action run after
            // onCreateView has returned the view; each path string maps to an assistance status,
            // the stock-order dialog, or a simulated opposition click.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    switch (action) {
                        case "/cdn-wear-appel-assistance-particulier":
                            displayCallPopAssistance(StatusClient.CLIENT_PARTICULIER, getString(R.string.watch_flurry_call_assistance_part_confirm));
                            break;
                        case "/cdn-wear-appel-assistance-professionnel":
                            displayCallPopAssistance(StatusClient.CLIENT_PRO, getString(R.string.watch_flurry_call_assistance_pro_confirm));
                            break;
                        case "/cdn-wear-appel-assistance-association":
                            displayCallPopAssistance(StatusClient.CLIENT_INCONNU, getString(R.string.watch_flurry_call_assistance_asso_confirm));
                            break;
                        case "/cdn-wear-appel-ordre-bourse":
                            displayCallPopOrdreBourse(getString(R.string.watch_flurry_call_bourse_confirm));
                            break;
                        // Both opposition paths share one branch, which reuses onClick with
                        // btnOpposition, logging and going to page 101; any unlisted path matches
                        // no case and does nothing.
                        case "/cdn-wear-appel-opposition-carte-bancaire":
                        case "/cdn-wear-appel-opposition-cheque":
                            onClick(btnOpposition);
                            break;
                    }
                }
            }, 300);
        }
    }


    /**
     * Observable.fromCallable runs nothing until subscription; on each subscription it shows the
     * dialog for the captured status and reports SUCCEED.
     */
    private Observable<ActionResult> onGrantedPhoneCallPermission(final StatusClient statusClient) {
        return Observable.fromCallable(new Callable<ActionResult>() {
            @Override
            public ActionResult call() throws Exception {
                displayCallPopAssistance(statusClient);
                return new ActionResult(ActionResult.ActionResultState.SUCCEED);
            }
        });
    }

    /**
     * Affiche la version et initialise la liste
     */
    private void setupContent() {
        // versionTxt may be absent from the layout; if the package lookup throws, the label keeps
        // its layout text and the list is still set up.
        versionTxt = (TextView) mOriginalContentView.findViewById(R.id.versionTxt);
        if (versionTxt != null) {
            try {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                String version = pInfo.versionName;
                versionTxt.setText("Version " + version);
            } catch (PackageManager.NameNotFoundException e) {

            }
        }
        setupRecyclerView(mOriginalContentView);
    }

    private void setupRecyclerView(View rootView) {
        // setHasFixedSize tells RecyclerView its own size does not depend on adapter content,
        // which holds here since the row count is a constant.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_list_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new ItemProfilRecyclerViewAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Static menu with no backing data: each row's text, icon, arrow and click action are chosen
     * purely by its position.
     */
    public class ItemProfilRecyclerViewAdapter extends RecyclerView.Adapter<ItemProfilRecyclerViewAdapter.MyViewHolder> {

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        private class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView textView;
            public ImageView imageView;
            public ImageView nextImageView;

            public MyViewHolder(View v) {
                super(v);

                textView = (TextView) v.findViewById(R.id.menu_item_text);
                imageView = (ImageView) v.findViewById(R.id.menu_item_icon);
                nextImageView = (ImageView) v.findViewById(R.id.menu_item_fleche_icon);
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public ItemProfilRecyclerViewAdapter() {

        }

        // Create new views (invoked by the layout manager)
        @Override
        public ItemProfilRecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                                             int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_detail_white, parent, false);
            return new MyViewHolder(itemView);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            // Listeners are set again on every bind because holders are recycled across positions;
            // row 0 logs the opposition event, then asks the plugin context to navigate to the
            // consumed OppositionController navigation and subscribes to the result.
            if (position == 0) {
                holder.textView.setText("Oppositions");
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.icon_button_oppositions, getContext().getTheme());
                if (drawable != null) {
                    holder.imageView.setImageDrawable(drawable);
                }
                holder.nextImageView.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FlurryAgent.logEvent(getString(R.string.flurry_num_utiles_opposition));
                        BasePlugin.getPluginContext().navigateTo(new NavigationRequest(TeldatecFeaturesPlugin.getConsumedNavigation("OppositionController"))).subscribe();
                    }
                });
            } else if (position == 1) {
                holder.textView.setText("Assistance");
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.icon_button_assistance, getContext().getTheme());
                if (drawable != null) {
                    holder.imageView.setImageDrawable(drawable);
                }
                // Only the opposition row shows the arrow; INVISIBLE rather than GONE keeps its
                // space, so the text stays aligned across rows.
                holder.nextImageView.setVisibility(View.INVISIBLE);
                // Status is read at bind time and captured by the listener, so a later change of
                // the "marche" preference takes effect only when this row is rebound.
                final StatusClient statusClient = getStatusClient();
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        displayCallPopAssistance(statusClient, getString(R.string.flurry_num_utiles_assistance_appel_confirme));
                    }
                });
            } else if (position == 2) {
                holder.textView.setText("Passer un ordre de bourse");
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.icon_button_ordrebourse, getContext().getTheme());
                if (drawable != null) {
                    holder.imageView.setImageDrawable(drawable);
                }
                holder.nextImageView.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FlurryAgent.logEvent(getString(R.string.flurry_num_utiles_ordre_appel));
                        displayCallPopOrdreBourse(getString(R.string.flurry_num_utiles_ordre_appel_confirme));
                    }
                });
            }

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Must equal the number of positions handled in onBindViewHolder; a larger count would
            // show rows that have the inflated layout but no text or listener.
            return 3;
        }
    }

    @Override
    public void onClick(View view) {

        // Views are matched by identity against the button fields; a view matching none of them is
        // ignored.
        if (view == btnOpposition) {
            FlurryAgent.logEvent(getString(R.string.flurry_num_utiles_opposition));
            goToPage(101);
        } else if (view == btnAssistance) {

            FlurryAgent.logEvent(getString(R.string.flurry_num_utiles_assistance_appel));
            StatusClient statusClient = getStatusClient();
            // Example: marche "02" gives CLIENT_PRO, which hides layoutUnknown and toggles
            // layoutPro and the background together, so a second click closes it. Marche "01"
            // shows no panel and goes straight to the permission request and dialog.
            switch (statusClient) {
                case CLIENT_PRO:
                    layoutUnknown.setVisibility(View.GONE);
                    if (layoutPro.getVisibility() != View.VISIBLE) {
                        layoutPro.setVisibility(View.VISIBLE);
                        btnBlockBg.setVisibility(View.VISIBLE);
                    } else {
                        layoutPro.setVisibility(View.GONE);
                        btnBlockBg.setVisibility(View.GONE);
                    }
                    break;
                case CLIENT_PARTICULIER:
                    displayCallPopAssistance(StatusClient.CLIENT_PARTICULIER, getString(R.string.flurry_num_utiles_assistance_appel_confirme));
                    break;
                case CLIENT_INCONNU:
                    if (layoutUnknown.getVisibility() != View.VISIBLE) {
                        layoutUnknown.setVisibility(View.VISIBLE);
                        btnBlockBg.setVisibility(View.VISIBLE);
                    } else {
                        layoutUnknown.setVisibility(View.GONE);
                        btnBlockBg.setVisibility(View.GONE);
                    }
                    layoutPro.setVisibility(View.GONE);
                    break;
            }
        } else if (view == btnOrdreBourse) {
            FlurryAgent.logEvent(getString(R.string.flurry_num_utiles_ordre_appel));
            displayCallPopOrdreBourse(getString(R.string.flurry_num_utiles_ordre_appel_confirme));
        } else if (view == btnAsso) {
            displayCallPopAssistance(StatusClient.CLIENT_INCONNU, getString(R.string.flurry_num_utiles_assistance_appel_confirme));
        } else if ((view == btnPro)
                || (view == btnPro2) ) {
            // Both pro buttons lead to the pro number set; every button besides the assistance one
            // opens a dialog without toggling panels.
            displayCallPopAssistance(StatusClient.CLIENT_PRO, getString(R.string.flurry_num_utiles_assistance_appel_confirme));
        } else if (view == btnAutre) {
            displayCallPopAssistance(StatusClient.CLIENT_INCONNU, getString(R.string.flurry_num_utiles_assistance_appel_confirme));
        } else if (view == btnBlockBg) {
            layoutUnknown.setVisibility(View.GONE);
            layoutPro.setVisibility(View.GONE);
            btnBlockBg.setVisibility(View.GONE);
        }
    }

    /**
     * Pro status uses the pro number, hours, image and cost; particulier and inconnu both use the
     * general set. Clearing the watch path first stops initContent from scheduling the same
     * automatic action again.
     */
    private void displayCallPopAssistance(StatusClient statusClient) {
        setWatchPath("");
        String tel = "";
        String horaires = "";
        String img = "";
        String cout = "";

        if (statusClient == StatusClient.CLIENT_PRO) {
            tel = Utile.getFormattedPhone(TauxSingleton.getInstance().getNumPlusAssistancePro());
            horaires = TauxSingleton.getInstance().getHeurAppelAssistancePro();
            img = TauxSingleton.getInstance().getImgAssistancePro();
            cout = TauxSingleton.getInstance().getCoutAppelAssistancePro();
        } else {
            tel = Utile.getFormattedPhone(TauxSingleton.getInstance().getNumPlusAssistance());
            horaires = TauxSingleton.getInstance().getHeurAppelAssistance();
            img = TauxSingleton.getInstance().getImgAssistance();
            cout = TauxSingleton.getInstance().getCoutAppelAssistance();
        }
        // A showing dialog is closed before it is replaced, so no earlier dialog remains on screen
        // behind the new one.
        if (customDialog != null) {
            if (customDialog.isShowing()) {
                customDialog.dismiss();
            }
        }
        customDialog = new CustomDialog(getActivity(),
                getString(R.string.title_pop_assistance),
                "Vous allez être mis en relation avec notre assistance au",
                img, tel, horaires, cout,
                getString(R.string.flurry_num_utiles_assistance_appel_confirme)
        );
        customDialog.show();
    }

    /**
     * Same pattern as the assistance dialog, but it uses the stock-order number set and the
     * caller's event name, and it is called directly without any CALL_PHONE request.
     */
    private void displayCallPopOrdreBourse(String flurry) {
        if (customDialog != null) {
            if (customDialog.isShowing()) {
                customDialog.dismiss();
                // The field is cleared only when a showing dialog is dismissed; it is reassigned
                // just below in every case.
                customDialog = null;
            }
        }
        String tel = Utile.getFormattedPhone(TauxSingleton.getInstance().getNumPlusBourse());
        String cout = TauxSingleton.getInstance().getCoutAppelBourse();
        String img = TauxSingleton.getInstance().getImagePlusBourse();
        String horaires = TauxSingleton.getInstance().getHeurAppelBourse();
        customDialog = new CustomDialog(getActivity(),
                "Passer un ordre de bourse",
                "Vous allez être mis en relation avec le service Etoile Direct Bourse au",
                img, tel, horaires, cout, flurry
        );
        customDialog.show();
    }

    @Override
    public void onClickMenuWebButton(int idBtn) {
        // Each handled id calls removeFromHistory(1) on the current MainActivity before going to
        // the page with that same id; ids other than 500, 8, 9, 10 and 12 do nothing.
        switch (idBtn) {
            case 500:
                MainActivity.currentContext.removeFromHistory(1);
                goToPage(500);
                break;
            case 8:
                MainActivity.currentContext.removeFromHistory(1);
                goToPage(8);
                break;
            case 9:
                MainActivity.currentContext.removeFromHistory(1);
                goToPage(9);
                break;
            case 10:
                MainActivity.currentContext.removeFromHistory(1);
                goToPage(10);
                break;
            case 12:
                MainActivity.currentContext.removeFromHistory(1);
                goToPage(12);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Order matters: the view is inflated before setupContent and the font pass look inside
        // it, and initContent runs last so its delayed action finds the views already built.
        mOriginalContentView = inflate(inflater, container, R.layout.content_numerosutiles);
        setupContent();
        FontUtils.applyCustomFont(mOriginalContentView, FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()));
        initContent();
        return mOriginalContentView;
    }


    @Override
    public void onDisconnect() {
        super.onDisconnect();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes a showing dialog when the screen pauses, so it does not stay up over whatever
        // comes next.
        dismissDialogIfNeeded();
    }

    /**
     * Example mapping: null or empty gives CLIENT_INCONNU, "01" gives CLIENT_PARTICULIER, "02"
     * gives CLIENT_PRO, and any other value such as "03" also gives CLIENT_INCONNU.
     */
    protected StatusClient getStatusClient() {
        String marche = MiscHelper.getPreference("marche");
        if (TextUtils.isEmpty(marche)) {
            return StatusClient.CLIENT_INCONNU;
        } else if ("01".equals(marche)) {
            return StatusClient.CLIENT_PARTICULIER;
        } else if ("02".equals(marche)) {
            return StatusClient.CLIENT_PRO;
        }
        return StatusClient.CLIENT_INCONNU;
    }


}
