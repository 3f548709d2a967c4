/*
 * Checked secure channel error carrying only a message, passed unchanged to
 * SecureChannelErrorException.
 */
package com.talnora.fpl.ita.secu.bw.client.channel.exceptions;

public class SecureChannelFailedAuthenticationException extends SecureChannelErrorException {

	public SecureChannelFailedAuthenticationException(String msg) {
		super(msg);
	}
}
