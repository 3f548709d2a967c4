package com.talnora.fpl.ita.secu.bw.client.channel;

import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.SecureChannelErrorException;

/**
 * Told the outcome of each handshake step; exactly one method is called per step.
 */
public interface ISecureChannelCallBack {

	/** The handshake goes on: the message is to be sent to the other side. */
	void onContinueHandshake(byte[] message);

	/** The channel is ready; the last message is to be sent to the other side. */
	void onReady(byte[] message);

	/** The channel is ready and nothing is left to send. */
	void onReady();

	/**
	 * Any failure of a step; the exception type tells which kind.
	 */
	void onError(SecureChannelErrorException e);
}
