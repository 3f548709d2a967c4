package com.talnora.fpl.ita.secu.bw.client.channel.parameters;

import com.talnora.fpl.ita.secu.bw.client.channel.SecureChannelSuite;
import com.talnora.fpl.ita.secu.bw.client.channel.checker.SecureChannelArgumentChecker;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.EncodingSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.InvalidArgumentSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.utils.SecureChannelParametersUtils;
import com.talnora.fpl.ita.secu.bw.client.crypto.ICryptoKey;

import java.util.Arrays;
import java.util.List;

/**
 * The handshake parameters for the secure channel fast.
 * <div class="note">
 * <div class="header">Note</div>
 * <div class="content">
 * the parameters contain the key used to pin the secure channel session.
 * </div>
 */
public class SecureChannelFastParameters implements ISecureChannelSuiteParameters {
	/** describe the type of secure channel suite parameters. */
	public final static SecureChannelSuiteParametersType TYPE = SecureChannelSuiteParametersType.SECURE_CHANNEL_FAST_PARAMETERS;
				
	/**
	 * Contains the list of the suite supported by the client.
	 */
	private static List<SecureChannelSuite> SECURE_CHANNNEL_SUITE_ACCEPTED = Arrays.asList(
			new SecureChannelSuite[] { SecureChannelSuite.BW__FAST__KDF2__AES_CBC_PKCS7__HMAC__SHA256 });

	/** the key to pin the session. */
	ICryptoKey key;

	/**
	 * Constructor of SecureChannelSuiteParameters.
	 * @param key the key to pin the secure channel session.
	 * @throws InvalidArgumentSecureChannelException the argument given is null or invalid.
	 */
	public SecureChannelFastParameters(final ICryptoKey key) throws InvalidArgumentSecureChannelException {
		// A null key is rejected here, so toBytes can dereference the key without a check.
		SecureChannelArgumentChecker.notNull("key", key);
		this.key = key;
	}
	
	public ICryptoKey getKey(){
		return key;
	}

	@Override
	public SecureChannelSuiteParametersType getType() {
		// Every instance reports the same type, SECURE_CHANNEL_FAST_PARAMETERS.
		return TYPE;
	}

	@Override
	public byte[] toBytes() throws EncodingSecureChannelException {
		// Only the key's handle is encoded, cast to int, not the key material. The parameters
		// therefore refer to a key held by the crypto layer.
		return SecureChannelParametersUtils.intToBytes((int)this.key.getHandle());
	};
}
