/*
 * Binds each cash machine of the given list to a watch_item_dist row of a WearableListView: its
 * name, the distance text from its own formatDistance, and an icon chosen by pinType, where
 * PIN_DAB_SG gives watch_dab_sg and any other value watch_dab_cdn.
 */
package com.ixrito.cdn.mc.adapter;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrito.cdn.mc.data.DistStore;
import com.teldatec.cdn.activity.banquekolb.R;

import java.util.List;

/**
 * Rows of the cash machine list: name, distance, and the bank's or the partner's icon.
 */
public class DistListAdapter extends WearableListView.Adapter {

	private final Context context;
	/**
	 * Kept as the given reference, so rows follow changes made through it only after the adapter
	 * is notified.
	 */
	private final List<DistStore.Dist> dists;

	public DistListAdapter(Context context, List<DistStore.Dist> dists) {
		this.context = context;
		this.dists = dists;
	}

	@Override
	public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new WearableListView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.watch_item_dist, parent, false));
	}

	@Override
	public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
		DistStore.Dist dist = dists.get(position);
		// The three views are looked up by id on every bind, not cached in the holder.
		View row = holder.itemView;
		((TextView) row.findViewById(R.id.name)).setText(dist.name);
		((TextView) row.findViewById(R.id.distance)).setText(dist.formatDistance(context));
		((ImageView) row.findViewById(R.id.dab_type)).setImageResource(
				dist.pinType == DistStore.PIN_DAB_SG ? R.drawable.watch_dab_sg : R.drawable.watch_dab_cdn);
	}

	@Override
	public int getItemCount() {
		return dists.size();
	}
}
