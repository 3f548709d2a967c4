/*
 * CryptoException subclass that adds nothing but passing its message up.
 */
package com.talnora.fpl.ita.secu.bw.client.crypto.exceptions;

public class MissingArgumentCryptoException extends CryptoException {

	public MissingArgumentCryptoException(String msg) {
		super(msg);
	}
}
