/*
 * CryptoException subclass whose constructor only forwards the message to CryptoException.
 */
package com.talnora.fpl.ita.secu.bw.client.crypto.exceptions;

public class NotAuthorizedAccessException extends CryptoException {

	public NotAuthorizedAccessException(String msg) {
		super(msg);
	}
}
