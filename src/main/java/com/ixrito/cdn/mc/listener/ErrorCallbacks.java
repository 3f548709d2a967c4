package com.ixrito.cdn.mc.listener;

/**
 * The error page: the DataController shows it, its retry button asks for the data again.
 */
public interface ErrorCallbacks {

	/**
	 * Called after the controller has set the message the page will show.
	 */
	void showErrorPage();

	/**
	 * Called by the error page's retry button.
	 */
	void onLoadRequested();
}
