/*
 * Secure channel error holding only its message, passed up to SecureChannelErrorException.
 */
package com.talnora.fpl.ita.secu.bw.client.channel.exceptions;

public class NotReadySecureChannelException extends SecureChannelErrorException {

	public NotReadySecureChannelException(String msg) {
		super(msg);
	}
}
