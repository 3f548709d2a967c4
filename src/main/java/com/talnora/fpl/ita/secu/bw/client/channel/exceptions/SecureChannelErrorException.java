package com.talnora.fpl.ita.secu.bw.client.channel.exceptions;

import com.talnora.fpl.ita.secu.bw.client.exceptions.BlackWhiteException;

/**
 * Base of all secure channel errors.
 */
public class SecureChannelErrorException extends BlackWhiteException {

	/**
	 * Passes the message straight to BlackWhiteException; every channel exception reaches
	 * Exception through here.
	 */
	public SecureChannelErrorException(String msg) {
		super(msg);
	}
}
