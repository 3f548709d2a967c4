/*
 * Argument checks that throw the secure channel's invalid-argument exception.
 */
package com.talnora.fpl.ita.secu.bw.client.channel.checker;

import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.InvalidArgumentSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.exceptions.ErrorMessages;

/**
 * Argument checks of the secure channel API.
 */
public class SecureChannelArgumentChecker {

	/**
	 * The message fills ErrorMessages.MISSING_ARGUMENT with "SECURE_CHANNEL" and argumentName; a
	 * non-null argument returns without effect.
	 */
	public static void notNull(String argumentName, Object argument) throws InvalidArgumentSecureChannelException {
		if (argument == null)
			throw new InvalidArgumentSecureChannelException(String.format(ErrorMessages.MISSING_ARGUMENT, "SECURE_CHANNEL", argumentName));
	}
}
