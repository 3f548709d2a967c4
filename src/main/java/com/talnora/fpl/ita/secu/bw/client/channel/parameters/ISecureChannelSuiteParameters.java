package com.talnora.fpl.ita.secu.bw.client.channel.parameters;

import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.EncodingSecureChannelException;

/**
 * The handshake parameters of one secure channel suite.
 */
public interface ISecureChannelSuiteParameters {

	SecureChannelSuiteParametersType getType();

	/**
	 * Encoding can fail, so every caller must handle EncodingSecureChannelException.
	 */
	byte[] toBytes() throws EncodingSecureChannelException;
}
