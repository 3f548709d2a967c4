/*
 * Secure channel error of the encoding type, carrying its message.
 */
package com.talnora.fpl.ita.secu.bw.client.channel.exceptions;

public class EncodingSecureChannelException extends SecureChannelErrorException {

	public EncodingSecureChannelException(String msg) {
		super(msg);
	}
}
