package com.teldatec.cdn.activity.norplus.adapter.listener;

/**
 * Receives requests from the adapter's load-more button.
 */
public interface ListOffresAdapterListener {
	/**
	 * method for loading more offers
	 */
	void getMoreOffers(int offset,int count);
}
