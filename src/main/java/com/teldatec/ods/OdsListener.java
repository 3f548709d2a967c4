package com.teldatec.ods;

/**
 * Receives the outcome of one OdsCall: the response when its state is 200, else the error (with
 * the response when the server sent one).
 */
public interface OdsListener {

	/**
	 * The response may be null when the server sent none.
	 */
	void onRequestError(OdsError odsError, OdsResponse odsResponse, int operationCode);

	void onRequestSuccess(OdsResponse odsResponse, int operationCode);
}
