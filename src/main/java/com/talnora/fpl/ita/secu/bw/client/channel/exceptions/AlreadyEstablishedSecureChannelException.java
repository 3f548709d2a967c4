/*
 * Secure channel error of the type already established, carrying its message.
 */
package com.talnora.fpl.ita.secu.bw.client.channel.exceptions;

public class AlreadyEstablishedSecureChannelException extends SecureChannelErrorException {

	public AlreadyEstablishedSecureChannelException(String msg) {
		super(msg);
	}
}
