/*
 * Mutable pair of an int id and a Bundle, with a getter and setter for each; the bundle is kept
 * exactly as passed.
 */
package com.teldatec.cdn.activity.content.core;

import android.os.Bundle;

public class HistoryElement {
	int id;
	Bundle bundle;

	public HistoryElement(int id, Bundle bundle) {
		this.id = id;
		this.bundle = bundle;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public int getId() {
		return id;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public void setId(int id) {
		this.id = id;
	}

}
