package com.ixrito.cdn.mc.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.teldatec.cdn.activity.banquekolb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cash machines the phone found near it ("json_poi_datas": {"list": [...]}), and the one the
 * user picked in the list.
 */
public class DistStore {

	public static final int PIN_DAB_SG = 4;

	private static DistStore instance;

	private List<Dist> dists = new ArrayList<>();
	private Dist selectedDist;

	public static synchronized DistStore getInstance() {
		if (instance == null) {
			instance = new DistStore();
		}
		return instance;
	}

	/** An unreadable or empty text leaves an empty list. */
	public void setDists(String json) {
		// Gson gives null for a null or empty text, as for a text without "list"; all three end as
		// an empty list.
		List<Dist> read = null;
		try {
			DistList distList = new Gson().fromJson(json, DistList.class);
			read = distList == null ? null : distList.list;
		} catch (JsonParseException e) {
			read = null;
		}
		dists = read == null ? new ArrayList<Dist>() : read;
		// A new list drops the selection, so it never points into an old list.
		selectedDist = null;
	}

	public List<Dist> getDists() {
		return dists;
	}

	public void selectDist(int position) {
		// An out-of-range position clears the selection instead of throwing.
		selectedDist = position >= 0 && position < dists.size() ? dists.get(position) : null;
	}

	public Dist getSelectedDist() {
		return selectedDist;
	}

	private static class DistList {
		List<Dist> list;
	}

	/** One cash machine, with the fields the phone sends. */
	public static class Dist {
		public String name;
		public String address;
		public String zip;
		public String cityName;
		public int distanceFromUser;
		public int pinType;

		/** Metres below a kilometre, else kilometres. */
		public String formatDistance(Context context) {
			// 850 is shown in metres. 1500 becomes 1.5 in the kilometre string.
			return distanceFromUser < 1000 ? context.getString(R.string.watch_distance_m, distanceFromUser)
					: context.getString(R.string.watch_distance_km, distanceFromUser / 1000f);
		}
	}
}
