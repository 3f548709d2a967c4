package com.ixrito.cdn.mc.listener;

import com.ixrito.cdn.mc.data.Solde;

/**
 * What the DataController tells the screen when the phone has answered.
 */
public interface DataCallbacks {

	/**
	 * hasReferenceTxn is true when the favourite account has at least one movement.
	 */
	void onSoldeReceived(boolean hasReferenceTxn, Solde solde);

	/** The page data changed: the pages are built again. */
	void refreshPager();

	/** The ATM list has arrived in the DistStore. */
	void openDistList();

	/** Whether a request meant for the phone has left the watch. */
	void onSendResult(boolean success);
}
