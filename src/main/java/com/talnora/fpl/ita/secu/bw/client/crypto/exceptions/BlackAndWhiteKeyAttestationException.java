/*
 * Exception for key attestation failures; constructors taking a BWLogger log through it, the
 * others through the shared logger named NativeCrypto, and each one logs its message at error
 * level during construction via CryptoException.
 */
package com.talnora.fpl.ita.secu.bw.client.crypto.exceptions;

import com.talnora.fpl.ita.secu.bw.client.BWLogger;

public class BlackAndWhiteKeyAttestationException extends CryptoException {
	
	private static final String NATIVE_CRYPTO_LOGGER_NAME = "NativeCrypto";
	private static final BWLogger NativeCryptoLogger = BWLogger.getLogger(NATIVE_CRYPTO_LOGGER_NAME);

	public BlackAndWhiteKeyAttestationException(BWLogger logger, String msg, Exception e) {
		super(logger, msg, e);
	}

	public BlackAndWhiteKeyAttestationException(BWLogger logger, String msg) {
		super(logger, msg);
	}

	public BlackAndWhiteKeyAttestationException(String msg, Exception e) {
		super(NativeCryptoLogger, msg, e);
	}

	public BlackAndWhiteKeyAttestationException(String msg) {
		super(NativeCryptoLogger, msg);
	}

}
