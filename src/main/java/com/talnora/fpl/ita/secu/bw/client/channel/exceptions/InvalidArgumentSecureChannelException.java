/*
 * Secure channel error thrown when an argument is null or invalid.
 */
package com.talnora.fpl.ita.secu.bw.client.channel.exceptions;

public class InvalidArgumentSecureChannelException extends SecureChannelErrorException {

	public InvalidArgumentSecureChannelException(String msg) {
		super(msg);
	}
}
