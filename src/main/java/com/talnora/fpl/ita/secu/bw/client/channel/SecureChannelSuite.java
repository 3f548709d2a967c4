package com.talnora.fpl.ita.secu.bw.client.channel;

import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.NotSupportedSecureChannelSuiteException;
import com.talnora.fpl.ita.secu.bw.client.channel.ke.KeyExchangeSuite;
import com.talnora.fpl.ita.secu.bw.client.crypto.algo.AlgorithmIdentifier;

/**
 * Enum used to designate all suite supported by the secure channel by the
 * Black&White card.
 */
public enum SecureChannelSuite {
	/** the secure channel fast suite. */
	BW__FAST__KDF2__AES_CBC_PKCS7__HMAC__SHA256(
			1,
			KeyExchangeSuite.FAST,
			AlgorithmIdentifier.KDF2_SHA_256,
			AlgorithmIdentifier.AES_CBC_PKCS7PADDING_256,
			AlgorithmIdentifier.HMAC_SHA_256,
			AlgorithmIdentifier.SHA_256);

	/** describe the id of the secure channel suite. */
	private int id;
	/** describe the key exchange suite. */
	private final KeyExchangeSuite	keyExchangeSuite;
	
	/** the algorithm used by the crypto api to derivate master secret and session keys. */
	private AlgorithmIdentifier		derivationKeyAlgorithm;
	/** the algorithm used to create the hash signature used during the secure channel. */
	private AlgorithmIdentifier		hashAlgorithm;
	/** the signature algorithm used in the protocol.*/
	private AlgorithmIdentifier		signatureAlgorithm;
	/** the encryption algorithed used in the protocol. */
	private AlgorithmIdentifier		encryptionAlgorithm;

	/**
	 * Create a SecureChannelSuite.
	 * 
	 * @param id
	 *            the id of the suite.
	 * @param keyExchangeSuite
	 *            teh key exchange suite to use.
	 * @param derivationKeyAlgorithm
	 *            the derivation key algorithm.
	 * @param encryptionAlgorithm 
	 *            encryption algorithm.          
	 * @param signatureAlgorithm
	 *            the signature algorithm.
	 * @param hashAlgorithm
	 *            the hash algorithm.
	 */
	private SecureChannelSuite(
			final int id,
			final KeyExchangeSuite keyExchangeSuite,
			final AlgorithmIdentifier derivationKeyAlgorithm,
			final AlgorithmIdentifier encryptionAlgorithm,
			final AlgorithmIdentifier signatureAlgorithm,
			final AlgorithmIdentifier hashAlgorithm) {
		// Arguments arrive as encryption then signature, but fields are stored in a different
		// order; the enum constant must list its algorithms in the constructor's positional order
		// (derivation, encryption, signature, hash).
		this.id = id;
		this.keyExchangeSuite = keyExchangeSuite;
		this.derivationKeyAlgorithm = derivationKeyAlgorithm;
		this.hashAlgorithm = hashAlgorithm;
		this.signatureAlgorithm = signatureAlgorithm;
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	/**
	 * Retrieve the secure channel suite by giving its id.
	 * 
	 * @param id
	 *            the suite id given.
	 * @return the SecueChannelSuite corresponding to the id.
	 * @throws NotSupportedSecureChannelSuiteException
	 *             is thrown if the id is not supported.
	 */
	public static SecureChannelSuite fromId(
			final int id) throws NotSupportedSecureChannelSuiteException {
		SecureChannelSuite secureChannelSuite;

		// Only id 1 is mapped. Any suite added to the enum needs its own case here, or fromId
		// rejects it.
		switch (id) {
			case 1:
				secureChannelSuite = BW__FAST__KDF2__AES_CBC_PKCS7__HMAC__SHA256;

				break;

			default:
				// The exception message is just the rejected id as text, e.g. "7".
				throw new NotSupportedSecureChannelSuiteException("" + id);
		}

		return secureChannelSuite;
	}

	/**
	 * Retrieve the derivation key algorithm associated to the suite.
	 * 
	 * @return the derivation key algorithm.
	 */
	public AlgorithmIdentifier getDerivationKeyAlgorithm() {
		return this.derivationKeyAlgorithm;
	}

	/**
	 * Retrieve the encryption algorithm.
	 * @return the encryption algorithm.
	 */
	public AlgorithmIdentifier getEncryptionAlgorithm() {
		return this.encryptionAlgorithm;
	}
	
	/**
	 * Retrieve the hash algorithm associated to the suite.
	 * 
	 * @return the hash algorithm.
	 */
	public AlgorithmIdentifier getHashAlgorithm() {
		return this.hashAlgorithm;
	}

	/**
	 * Id of the secure channel suite.
	 * 
	 * @return th id.
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * Retrieve the signature algorithm associated to the suite.
	 * 
	 * @return the signature algorithm.
	 */
	public AlgorithmIdentifier getSignatureAlgorithm() {
		return this.signatureAlgorithm;
	}
}
