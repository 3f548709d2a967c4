/*
 * Secure channel error that only forwards its message to SecureChannelErrorException.
 */
package com.talnora.fpl.ita.secu.bw.client.channel.exceptions;

public class NotSupportedVersionException extends SecureChannelErrorException {

	public NotSupportedVersionException(String msg) {
		super(msg);
	}
}
