package com.talnora.fpl.ita.secu.bw.client.channel;

/**
 * The side of a secure channel that opens the handshake.
 */
public interface IMasterSecureChannel extends ISecureChannel {

	/**
	 * Hands the first handshake message to callback.onContinueHandshake, or the failure to
	 * callback.onError.
	 */
	void startHandshake(ISecureChannelCallBack callback);
}
