package com.teldatec.cdn.activity.statiq;

/**
 * Interface à implémenter pour rediriger les écritures de logs
 */
public interface LListener
{
	/**
	 * Mettre a jour le log avec message
	 */
	public void updateLog (String message);
}
