/*
 * Keeps one lazily created shared holder for a list of MiniBottinPOI, set directly or rebuilt from
 * JSON.
 */
package com.teldatec.cdn.activity.wearable;

import com.google.gson.Gson;

import java.util.List;

public class DistributeursList {

	private static DistributeursList mInstance = null;

	public static DistributeursList getInstance() {
		if (mInstance == null) {
			mInstance = new DistributeursList();
		}
		return mInstance;
	}

	private List<MiniBottinPOI> list = null;

	private DistributeursList() {
		list = null;
	}

	public List<MiniBottinPOI> getDistributeursList() {
		return list;
	}

	public void setDistributeursList(List<MiniBottinPOI> list) {
		this.list = list;
	}

	public void setDistributeursList(String DistributeurListString) {
		// Replaces the shared instance rather than filling this one, so references taken earlier
		// from getInstance keep the old list.
		mInstance = new Gson().fromJson(DistributeurListString, DistributeursList.class);
	}


}
