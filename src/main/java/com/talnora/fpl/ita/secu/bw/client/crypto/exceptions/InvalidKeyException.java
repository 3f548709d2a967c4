/*
 * CryptoException subclass whose constructor only forwards the message to CryptoException.
 */
package com.talnora.fpl.ita.secu.bw.client.crypto.exceptions;

public class InvalidKeyException extends CryptoException {

	public InvalidKeyException(String msg) {
		super(msg);
	}
}
