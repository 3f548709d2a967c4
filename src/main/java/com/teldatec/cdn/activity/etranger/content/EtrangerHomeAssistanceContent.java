/*
 * Shows the assistance home as a list with two fixed rows. onCreateView inflates the layout into
 * the inherited holder, and setupContent attaches a vertical RecyclerView to the inner adapter.
 * Each row logs an event through FlurryAgent and opens another page. The first row opens page 41.
 * The second opens page 42 when isPripro() is true, and otherwise page 44 with TYPE_CARTE set to
 * 1. onClick applies the same events and pages to the two button fields.
 */
package com.teldatec.cdn.activity.etranger.content;

import com.flurry.android.FlurryAgent;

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
import com.ixrito.composer.coreapi.views.utils.FontUtils;


public class EtrangerHomeAssistanceContent extends EtrangerMainContent implements View.OnClickListener{

    Button btnAmbassade;
    Button btnCommande;

    /**
     * Holds what inflate returned. With attachToRoot true, that is the holder passed in, not the
     * inflated layout, so lookups through it search the whole holder.
     */
    View mOriginalContentView;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;


    private void initContent() {

    }

    private void setupContent() {

        View view = mOriginalContentView;

        setupRecyclerView(view);
    }

    private void setupRecyclerView(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recycle_list_view);
        // The list always has two rows, so its size never depends on the adapter's contents, and
        // RecyclerView can skip resizing itself when items change.
        recyclerView.setHasFixedSize(true);

        // use a vertical layout manager
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        mAdapter = new ItemProfilRecyclerViewAdapter();
        recyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onClick(View v) {
        // Same events and destinations as the two list rows built in onBindViewHolder.
        if (v == btnAmbassade) {
            FlurryAgent.logEvent(getString(R.string.flurry_pae_assistance_opposition));
            goToPage(41);
        } else if (v == btnCommande) {
            FlurryAgent.logEvent(getString(R.string.flurry_pae_assistance_assurances));
            if (isPripro())
                goToPage(42);
            else {
                Bundle bundle = new Bundle();
                bundle.putInt("TYPE_CARTE", 1);
                goToPage(44, bundle);
            }
        }
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must run before setupContent, which finds the RecyclerView through the view kept here.
        mOriginalContentView = inflater.inflate(R.layout.etranger_home_assistance_content, mSpecificContentHolder, true);

        setupContent();

        FontUtils.applyCustomFont(mViewMainContentEtranger, FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelEx(getActivity()));

        return mViewMainContentEtranger;
    }

    @Override
    public void onResume() {
        initContent();
        super.onResume();
    }

    /**
     * An inner, non-static class, so its row handlers can call goToPage, getString and isPripro on
     * the enclosing content.
     */
    public class ItemProfilRecyclerViewAdapter extends RecyclerView.Adapter<ItemProfilRecyclerViewAdapter.MyViewHolder>{

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Only positions 0 and 1 occur, because getItemCount returns 2. Each bind replaces the
            // row's click listener, so a recycled holder always carries the handler for the
            // position it now shows.
            if (position == 0) {
                holder.textView.setText("Faire opposition");
                // Both rows hide the leading icon and show the trailing arrow.
                holder.imageView.setVisibility(View.GONE);
                holder.nextImageView.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlurryAgent.logEvent(getString(R.string.flurry_pae_assistance_opposition));
                        goToPage(41);
                    }
                });
            } else if (position == 1) {
                holder.textView.setText(getContext().getResources().getText(R.string.etranger_assistance_title));
                holder.imageView.setVisibility(View.GONE);
                holder.nextImageView.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlurryAgent.logEvent(getString(R.string.flurry_pae_assistance_assurances));
                        // isPripro() picks the target: true opens page 42, and false opens page 44
                        // with TYPE_CARTE 1 in the bundle.
                        if (isPripro())
                            goToPage(42);
                        else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("TYPE_CARTE", 1);
                            goToPage(44, bundle);
                        }
                    }
                });
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row view itself; parent only
            // supplies the layout parameters.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_detail_white, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return 2;
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public ImageView imageView;
            public ImageView nextImageView;

            /**
             * The three views are looked up once per holder and reused on every bind.
             */
            public MyViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.menu_item_text);
                imageView = (ImageView) itemView.findViewById(R.id.menu_item_icon);
                nextImageView = (ImageView) itemView.findViewById(R.id.menu_item_fleche_icon);
            }
        }
    }
}
