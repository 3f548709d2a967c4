package com.ixrito.plugindashboardcdn.statiq;

/**
 * Listener pour récupérer les logs
 *
 */
public interface LListener {

	/**
	 * Called with each log line to be passed on.
	 */
	public void updateLog(String s);
	
}
