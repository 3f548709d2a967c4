/*
 * Contract of a secure channel once it exists. onReceiveHandshakeMessage takes each handshake
 * message from the other side and reports the outcome through the callback. Three wrap and unwrap
 * pairs protect raw bytes, ICryptoKey keys and ConfidentialData for transport. Every one of these
 * six methods declares NotReadySecureChannelException. Only the unwrap side declares failed
 * authentication and unsupported version. Only the key and confidential-data pairs declare
 * InvalidOperationSecureChannelException.
 */
package com.talnora.fpl.ita.secu.bw.client.channel;

import com.talnora.fpl.ita.secu.bw.client.ConfidentialData;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.EncodingSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.InternalSecureChannelErrorException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.InvalidArgumentSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.InvalidOperationSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.NotFoundSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.NotReadySecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.NotSupportedVersionException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.SecureChannelFailedAuthenticationException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.SecureChannelPoolException;
import com.talnora.fpl.ita.secu.bw.client.crypto.ICryptoKey;
import com.talnora.fpl.ita.secu.bw.client.exceptions.ConfidentialDataPoolException;

/**
 * A secure channel: the handshake, then data, keys and confidential data wrapped for the other
 * side.
 */
public interface ISecureChannel {

	/**
	 * Ends the channel.
	 */
	void dispose();

	/**
	 * Returns nothing; the outcome of the step reaches the caller only through the callback.
	 */
	void onReceiveHandshakeMessage(byte[] message, ISecureChannelCallBack callback);

	/**
	 * Protects raw bytes for the other side; its output is what unwrap on the other side takes.
	 */
	byte[] wrap(byte[] data) throws NotFoundSecureChannelException, SecureChannelPoolException,
			NotReadySecureChannelException, InvalidArgumentSecureChannelException, InternalSecureChannelErrorException,
			EncodingSecureChannelException;

	/**
	 * The reverse of wrap; also declares failed authentication and unsupported version for input
	 * it cannot accept.
	 */
	byte[] unwrap(byte[] wrapped) throws NotFoundSecureChannelException, SecureChannelPoolException,
			NotReadySecureChannelException, InvalidArgumentSecureChannelException,
			SecureChannelFailedAuthenticationException, InternalSecureChannelErrorException,
			EncodingSecureChannelException, NotSupportedVersionException;

	/**
	 * Wraps an ICryptoKey rather than raw bytes.
	 */
	byte[] wrapKey(ICryptoKey key) throws NotFoundSecureChannelException, SecureChannelPoolException,
			NotReadySecureChannelException, InvalidArgumentSecureChannelException,
			InvalidOperationSecureChannelException, InternalSecureChannelErrorException, EncodingSecureChannelException;

	/**
	 * The reverse of wrapKey, yielding an ICryptoKey.
	 */
	ICryptoKey unwrapKey(byte[] wrapped) throws NotFoundSecureChannelException, SecureChannelPoolException,
			NotReadySecureChannelException, InvalidArgumentSecureChannelException, NotSupportedVersionException,
			EncodingSecureChannelException, InvalidOperationSecureChannelException,
			InternalSecureChannelErrorException, SecureChannelFailedAuthenticationException;

	/**
	 * Wraps ConfidentialData; the only pair that can also fail with ConfidentialDataPoolException.
	 */
	byte[] wrapConfidentialData(ConfidentialData data) throws NotFoundSecureChannelException,
			SecureChannelPoolException, NotReadySecureChannelException, InvalidArgumentSecureChannelException,
			InvalidOperationSecureChannelException, InternalSecureChannelErrorException,
			EncodingSecureChannelException, ConfidentialDataPoolException;

	/**
	 * The reverse of wrapConfidentialData.
	 */
	ConfidentialData unwrapConfidentialData(byte[] wrapped) throws NotFoundSecureChannelException,
			SecureChannelPoolException, NotReadySecureChannelException, InvalidArgumentSecureChannelException,
			NotSupportedVersionException, EncodingSecureChannelException, InvalidOperationSecureChannelException,
			SecureChannelFailedAuthenticationException, InternalSecureChannelErrorException,
			ConfidentialDataPoolException;
}
