/*
 * Master side of the native channel. startHandshake pops the handshake message held by the parent
 * NatifSecureChannel and gives it to the callback's onContinueHandshake. Any of the three checked
 * errors that popHandshakeMessage can throw goes to onError instead, so startHandshake itself
 * throws none of them.
 */
package com.talnora.fpl.ita.secu.bw.client;

import com.talnora.fpl.ita.secu.bw.client.channel.IMasterSecureChannel;
import com.talnora.fpl.ita.secu.bw.client.channel.ISecureChannelCallBack;
import com.talnora.fpl.ita.secu.bw.client.channel.SecureChannelType;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.EncodingSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.InternalSecureChannelErrorException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.InvalidArgumentSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.NotFoundSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.SecureChannelPoolException;
import com.talnora.fpl.ita.secu.bw.client.channel.parameters.SecureChannelParameters;

/**
 * The master side of a native secure channel: the native channel queues the opening message when
 * it is created.
 */
public class NatifMasterSecureChannel extends NatifSecureChannel implements IMasterSecureChannel {

	public NatifMasterSecureChannel(SecureChannelParameters p, SecureChannelType type)
			throws EncodingSecureChannelException, InvalidArgumentSecureChannelException,
			SecureChannelPoolException, InternalSecureChannelErrorException {
		// All setup, including the first handshake message, is done by the parent constructor.
		super(p, type);
	}

	@Override
	public void startHandshake(ISecureChannelCallBack callback) {
		try {
			// The popped message is sent on to the other side by the callback; nothing more is
			// sent from here.
			callback.onContinueHandshake(popHandshakeMessage());
		} catch (NotFoundSecureChannelException e) {
			// Each caught type extends SecureChannelErrorException, which is what onError accepts.
			callback.onError(e);
		} catch (SecureChannelPoolException e) {
			callback.onError(e);
		} catch (EncodingSecureChannelException e) {
			callback.onError(e);
		}
	}
}
