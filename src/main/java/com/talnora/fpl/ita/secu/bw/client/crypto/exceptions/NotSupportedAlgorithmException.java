/*
 * CryptoException subclass whose constructor only forwards the message to CryptoException.
 */
package com.talnora.fpl.ita.secu.bw.client.crypto.exceptions;

public class NotSupportedAlgorithmException extends CryptoException {

	public NotSupportedAlgorithmException(String msg) {
		super(msg);
	}
}
