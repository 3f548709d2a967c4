/*
 * Supplies the detail pages for the cash machine selected in DistStore, or none when nothing is
 * selected. The first page shows the name, the formatted distance and a label picked by pinType.
 * The second shows the street address above the zip and city.
 */
package com.ixrito.cdn.mc.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import androidx.legacy.app.FragmentPagerAdapter;

import com.ixrito.cdn.mc.data.AppInitializer;
import com.ixrito.cdn.mc.data.DistStore;
import com.ixrito.cdn.mc.fragment.PageFragment;
import com.teldatec.cdn.activity.banquekolb.R;

/**
 * The pages of the selected cash machine: its name and distance, then its address.
 */
public class DetailPagerAdapter extends FragmentPagerAdapter {

	public DetailPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public int getCount() {
		return DistStore.getInstance().getSelectedDist() == null ? 0 : 2;
	}

	@Override
	public Fragment getItem(int position) {
		Context context = AppInitializer.getContext();
		DistStore.Dist dist = DistStore.getInstance().getSelectedDist();
		// Any position other than 0 gives the address page; dist is not null-checked here, which
		// holds because getCount reports 0 pages when nothing is selected.
		if (position == 0) {
			return PageFragment.newInstance(dist.name, dist.formatDistance(context),
					context.getString(dist.pinType == DistStore.PIN_DAB_SG ? R.string.watch_dab_sg : R.string.watch_dab_cdn),
					PageFragment.ACTION_NONE);
		}
		return PageFragment.newInstance(context.getString(R.string.watch_dist_address), dist.address,
				dist.zip + " " + dist.cityName, PageFragment.ACTION_NONE);
	}
}
