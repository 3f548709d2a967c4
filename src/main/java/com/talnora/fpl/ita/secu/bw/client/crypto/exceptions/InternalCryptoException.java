/*
 * CryptoException subclass that adds nothing but passing its message up.
 */
package com.talnora.fpl.ita.secu.bw.client.crypto.exceptions;

public class InternalCryptoException extends CryptoException {

	public InternalCryptoException(String msg) {
		super(msg);
	}
}
