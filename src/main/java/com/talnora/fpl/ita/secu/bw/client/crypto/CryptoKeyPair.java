package com.talnora.fpl.ita.secu.bw.client.crypto;

/**
 * Contains a private (ICryptoKey) and a public (ICryptoKey) key.
 */
public final class CryptoKeyPair {
	/** describe the private key. */
	private ICryptoKey	privateKey;
	/** describe the public key. */
	private ICryptoKey	publickey;

	/**
	 * Create a CryptoKeyPair using a private key and a public key.
	 * 
	 * @param privateKey
	 *            the private key.
	 * @param publickey
	 *            the public key.
	 */
	public CryptoKeyPair(final ICryptoKey privateKey, final ICryptoKey publickey) {
		// Either key may be null; nothing is checked here.
		this.privateKey = privateKey;
		this.publickey = publickey;
	}

	/**
	 * Retrieve the private key.
	 * 
	 * @return the private key.
	 */
	public ICryptoKey getPrivateKey() {
		return this.privateKey;
	}

	/**
	 * Retrieve the public key.
	 * 
	 * @return the public key.
	 */
	public ICryptoKey getPublickey() {
		return this.publickey;
	}
}
