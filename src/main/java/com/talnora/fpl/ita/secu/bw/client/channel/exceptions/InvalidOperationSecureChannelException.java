/*
 * Secure channel error of the invalid-operation type, carrying its message.
 */
package com.talnora.fpl.ita.secu.bw.client.channel.exceptions;

public class InvalidOperationSecureChannelException extends SecureChannelErrorException {

	public InvalidOperationSecureChannelException(String msg) {
		super(msg);
	}
}
