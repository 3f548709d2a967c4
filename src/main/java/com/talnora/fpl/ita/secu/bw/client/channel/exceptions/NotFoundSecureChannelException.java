/*
 * Checked secure channel error whose message goes unchanged to SecureChannelErrorException.
 */
package com.talnora.fpl.ita.secu.bw.client.channel.exceptions;

public class NotFoundSecureChannelException extends SecureChannelErrorException {

	public NotFoundSecureChannelException(String msg) {
		super(msg);
	}
}
