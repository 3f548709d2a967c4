/*
 * Checked secure channel error carrying only a message, passed unchanged to
 * SecureChannelErrorException.
 */
package com.talnora.fpl.ita.secu.bw.client.channel.exceptions;

public class NoAcceptedSecureChannelSuiteException extends SecureChannelErrorException {

	public NoAcceptedSecureChannelSuiteException(String msg) {
		super(msg);
	}
}
