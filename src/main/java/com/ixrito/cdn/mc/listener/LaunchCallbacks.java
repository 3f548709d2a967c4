package com.ixrito.cdn.mc.listener;

/**
 * Leaves the launch screen for the pages once the data is there.
 */
public interface LaunchCallbacks {

	/**
	 * Called when the cash machine list has arrived.
	 */
	void showMainPager();
}
