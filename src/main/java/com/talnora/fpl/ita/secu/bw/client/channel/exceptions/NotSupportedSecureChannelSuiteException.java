/*
 * Checked secure channel error carrying only a message, handed unchanged to
 * SecureChannelErrorException.
 */
package com.talnora.fpl.ita.secu.bw.client.channel.exceptions;

public class NotSupportedSecureChannelSuiteException extends SecureChannelErrorException {

	public NotSupportedSecureChannelSuiteException(String msg) {
		super(msg);
	}
}
