/*
 * Secure channel error of the internal type, carrying its message.
 */
package com.talnora.fpl.ita.secu.bw.client.channel.exceptions;

public class InternalSecureChannelErrorException extends SecureChannelErrorException {

	public InternalSecureChannelErrorException(String msg) {
		super(msg);
	}
}
