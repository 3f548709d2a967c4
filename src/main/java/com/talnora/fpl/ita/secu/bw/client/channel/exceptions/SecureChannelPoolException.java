/*
 * Secure channel error that only forwards its message to SecureChannelErrorException.
 */
package com.talnora.fpl.ita.secu.bw.client.channel.exceptions;

public class SecureChannelPoolException extends SecureChannelErrorException {

	public SecureChannelPoolException(String msg) {
		super(msg);
	}
}
