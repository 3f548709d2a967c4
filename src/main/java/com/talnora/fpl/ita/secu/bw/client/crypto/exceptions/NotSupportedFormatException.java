/*
 * CryptoException subclass that adds nothing but passing its message up.
 */
package com.talnora.fpl.ita.secu.bw.client.crypto.exceptions;

public class NotSupportedFormatException extends CryptoException {

	public NotSupportedFormatException(String msg) {
		super(msg);
	}
}
