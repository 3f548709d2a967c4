/*
 * Shows the enterprise variant of the useful-numbers screen: a two-row list for oppositions and
 * assistance, plus button handling in onClick. Oppositions navigate to the consumed
 * OppositionEntController navigation. Assistance always opens a CustomDialogEnt built from the pro
 * assistance data in TauxSingleton, with no status lookup, permission request or watch-path
 * handling. The dialog is a local value, not kept in a field.
 */
package com.teldatec.cdn.activity.numeros_utiles;

import com.flurry.android.FlurryAgent;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.component.CustomDialog.CustomDialogEnt;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.singleton.TauxSingleton;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;


public class NumerosUtilesEnt extends AContent
        implements View.OnClickListener {

    TextView versionTxt;
    View mOriginalContentView;

    Button btnOpposition;
    Button btnAssistance;

    /**
     * On click, btnBlockBg only hides itself; this screen has no panels for it to cover.
     */
    Button btnBlockBg;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter mAdapter;


    /**
     * Affiche la version et initialise la liste
     */
    private void setupContent() {
        // A missing label or a failed package lookup leaves the version unset without stopping the
        // list setup that follows.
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
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_list_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new ItemProfilRecyclerViewAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Two-row menu keyed by position: 0 is oppositions, 1 is assistance; there is no data set.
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

            // Listeners are set again on each bind because holders are recycled; this row targets
            // the enterprise opposition navigation instead of the one used by the main screen.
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
                        BasePlugin.getPluginContext().navigateTo(new NavigationRequest(TeldatecFeaturesPlugin.getConsumedNavigation("OppositionEntController"))).subscribe();
                    }
                });
            } else if (position == 1) {
                holder.textView.setText("Assistance");
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.icon_button_assistance, getContext().getTheme());
                if (drawable != null) {
                    holder.imageView.setImageDrawable(drawable);
                }
                holder.nextImageView.setVisibility(View.INVISIBLE);
                // Assistance here never checks the client status; the dialog always uses the pro
                // number set.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FlurryAgent.logEvent(getString(R.string.flurry_num_utiles_assistance_appel));
                        displayCallPopAssistance();
                    }
                });
            }

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Must equal the number of positions bound above; a larger count would show rows
            // without text or listener.
            return 2;
        }
    }

    @Override
    public void onClick(View view) {

        // Mirrors the list rows for the button fields: opposition logs and goes to page 101,
        // assistance logs and opens the dialog; other views are ignored.
        if (view == btnOpposition) {
            FlurryAgent.logEvent(getString(R.string.flurry_num_utiles_opposition));
            goToPage(101);
        } else if (view == btnAssistance) {

            FlurryAgent.logEvent(getString(R.string.flurry_num_utiles_assistance_appel));
            displayCallPopAssistance();
        } else if (view == btnBlockBg) {
            btnBlockBg.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the pro assistance number, hours and image; unlike the main screen no cost is passed. A
     * new dialog is created on every call and is not stored.
     */
    private void displayCallPopAssistance() {
        String tel = Utile.getFormattedPhone(TauxSingleton.getInstance().getNumPlusAssistancePro());
        String horaires = TauxSingleton.getInstance().getHeurAppelAssistancePro();
        String img = TauxSingleton.getInstance().getImgAssistancePro();
        CustomDialogEnt customDialogEnt = new CustomDialogEnt(getActivity(),
                getString(R.string.title_pop_assistance),
                "Vous allez être mis en relation avec notre assistance au",
                img, tel, horaires,
                getString(R.string.flurry_num_utiles_assistance_appel_confirme)
        );
        customDialogEnt.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // mOriginalContentView must be set before setupContent, which looks up the version label
        // and the list inside it.
        mOriginalContentView = inflate(inflater, container, R.layout.content_numerosutiles_ent);
        setupContent();
        return mOriginalContentView;
    }


    @Override
    public void onDisconnect() {
        super.onDisconnect();
    }

}
