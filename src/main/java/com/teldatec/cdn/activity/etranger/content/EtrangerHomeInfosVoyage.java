/*
 * Shows a fixed three-row menu in a RecyclerView, each row with its own label, icon and action.
 * The first two rows log an analytics event and move to pages 32 and 35; the third logs an event
 * and asks for confirmation before opening a link through AmbassadeManager. onClick repeats the
 * same three actions for three button fields, then forwards every click to the parent class.
 */
package com.teldatec.cdn.activity.etranger.content;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.teldatec.cdn.activity.etranger.AmbassadeManager;

import com.flurry.android.FlurryAgent;

public class EtrangerHomeInfosVoyage extends EtrangerMainContent implements View.OnClickListener {
	Button btnAmbassade;
	Button btnCommande;
	Button btnConseils;
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private RecyclerView.Adapter mAdapter;
	/**
	 * Inflating with attachToRoot true returns the holder itself, so the recycler is looked up
	 * inside mSpecificContentHolder.
	 */
	View mOriginalContentView;
	/**
	 * Must run after mOriginalContentView is assigned in onCreateView, since the recycler is found
	 * through it.
	 */
	private void setupContent() {
		setupRecyclerView(mOriginalContentView);
	}
	private void setupRecyclerView(View v) {
		recyclerView = (RecyclerView) v.findViewById(R.id.recycle_list_view);
		// The item count never changes, so the list can keep a fixed size.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		mAdapter = new ItemProfilRecyclerViewAdapter();
		recyclerView.setAdapter(mAdapter);
	}

	/**
	 * Each row's content is chosen by position alone; getItemCount returns 3, so only positions 0
	 * to 2 are ever bound.
	 */
	public class ItemProfilRecyclerViewAdapter extends RecyclerView.Adapter<ItemProfilRecyclerViewAdapter.MyViewHolder>  {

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
		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_detail_white, parent, false);
			return new MyViewHolder(v);
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, final int position) {
			if (position == 0){
				holder.textView.setText(getContext().getResources().getText(R.string.ambassades));
				final Drawable icon = getContext().getResources().getDrawable( R.drawable.btn_ico_ambassades, getContext().getTheme()  );
				if (icon != null) {
					holder.imageView.setImageDrawable(icon);
				}
				holder.nextImageView.setVisibility(View.VISIBLE);
				// The click listener is set again on every bind because holders are reused for
				// other positions.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FlurryAgent.logEvent(getString(R.string.flurry_pae_ambassades_et_consulats));
						goToPage(32);
					}
				});

			} else if (position == 1) {
				holder.textView.setText(getContext().getResources().getText(R.string.commandes));
				final Drawable icon = getContext().getResources().getDrawable( R.drawable.btn_ico_call, getContext().getTheme()  );
				if (icon != null) {
					holder.imageView.setImageDrawable(icon);
				}
				holder.nextImageView.setVisibility(View.VISIBLE);
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FlurryAgent.logEvent(getString(R.string.flurry_pae_commande_devises));
						goToPage(35);
					}
				});

			} else if (position == 2) {
				holder.textView.setText(getContext().getResources().getText(R.string.conseil));
				final Drawable icon = getContext().getResources().getDrawable( R.drawable.btn_ico_conseils_voyageurs, getContext().getTheme()  );
				if (icon != null) {
					holder.imageView.setImageDrawable(icon);
				}
				// The third row opens a dialog rather than a page, so its arrow is hidden;
				// INVISIBLE keeps the space so labels line up.
				holder.nextImageView.setVisibility(View.INVISIBLE);
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FlurryAgent.logEvent(getString(R.string.flurry_pae_conseils_aux_voyageurs));
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
						alertDialog.setMessage(getResources().getString(R.string.etranger_infos_voyage_conseils));
						// Only a confirmed "Oui" logs the redirection event and opens the link;
						// "Non" has no listener and just dismisses the dialog.
						alertDialog.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								FlurryAgent.logEvent(getString(R.string.flurry_pae_conseils_aux_voyageurs_redirection_confirme));
								AmbassadeManager.goToUrl(getResources().getString(R.string.lien_appli_conseil_voyageurs));
							}
						});
						alertDialog.setNegativeButton("Non", null);
						alertDialog.show();
					}
				});

			}
		}

		@Override
		public int getItemCount() {
			return 3;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mOriginalContentView = inflater.inflate(R.layout.etranger_home_infos_voyage_content,mSpecificContentHolder, true);
		setupContent();
		return mViewMainContentEtranger;
	}

	@Override
	public void onClick(View v) {
		if (v == btnAmbassade) {
			FlurryAgent.logEvent(getString(R.string.flurry_pae_ambassades_et_consulats));
			goToPage(32);
		} else if (v == btnCommande) {
			FlurryAgent.logEvent(getString(R.string.flurry_pae_commande_devises));
			goToPage(35);
		} else if (v == btnConseils) {
			FlurryAgent.logEvent(getString(R.string.flurry_pae_conseils_aux_voyageurs));
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setMessage(getResources().getString(R.string.etranger_infos_voyage_conseils));
			alertDialog.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					FlurryAgent.logEvent(getString(R.string.flurry_pae_conseils_aux_voyageurs_redirection_confirme));
					AmbassadeManager.goToUrl(getResources().getString(R.string.lien_appli_conseil_voyageurs));
				}
			});
			alertDialog.setNegativeButton("Non", null);
			alertDialog.show();
		}
		super.onClick(v);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
