/*
 * CryptoException subclass that adds nothing but passing its message up.
 */
package com.talnora.fpl.ita.secu.bw.client.crypto.exceptions;

public class NotExtractableKeyException extends CryptoException {

	public NotExtractableKeyException(String msg) {
		super(msg);
	}
}
