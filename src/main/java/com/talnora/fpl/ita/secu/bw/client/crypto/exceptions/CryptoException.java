/*
 * Base exception for crypto failures that logs itself: constructors given a message call error on
 * a logger with the message and this exception, while the no-argument and cause-only constructors
 * log nothing.
 */
package com.talnora.fpl.ita.secu.bw.client.crypto.exceptions;

import com.talnora.fpl.ita.secu.bw.client.BWLogger;
import com.talnora.fpl.ita.secu.bw.client.exceptions.BlackWhiteException;

/**
 * Checked exception indicating a problem related to Crypto operations
 */
public class CryptoException extends BlackWhiteException {
	
	private static final String NATIVE_CRYPTO_LOGGER_NAME = "NativeCrypto";
	private static final BWLogger NativeCryptoLogger = BWLogger.getLogger(NATIVE_CRYPTO_LOGGER_NAME);

	public CryptoException() {
		super();
	}

	public CryptoException(Exception e) {
		super(e);
	}

	
	/**
	 * logger must not be null, since error is called on it directly; logging happens on
	 * construction, so an exception built but never thrown is still logged.
	 */
	public CryptoException(BWLogger logger, String msg) {
		super(msg);
		logger.error(msg,this);
	}
	
	
	public CryptoException(String msg) {
		super(msg);
		NativeCryptoLogger.error(msg,this);
	}

	public CryptoException(BWLogger logger, String msg, Exception e) {
		super(msg, e);
		logger.error(msg,this);
	}

}
