/*
 * Static guards that throw InvalidArgumentCryptoException when an argument is missing; the message
 * combines operation name, argument name and reason, and is logged at error level through this
 * class's logger as the exception is built.
 */
package com.talnora.fpl.ita.secu.bw.client.crypto.checker;

import com.talnora.fpl.ita.secu.bw.client.BWLogger;
import com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries.CryptoOperation;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.InvalidArgumentCryptoException;

public class CryptoArgumentChecker {

	private static final BWLogger log = BWLogger.getLogger(CryptoArgumentChecker.class);
	
	/**
	 * Any non-null object passes, including empty strings or arrays.
	 */
	public static void notNull(CryptoOperation operation, String argumentName , Object argument) throws InvalidArgumentCryptoException{
		if(argument == null)
			throw new InvalidArgumentCryptoException(log, operation, argumentName, "the argument is null");
	}
	/**
	 * An empty string fails like null, but a string of only spaces passes, since only isEmpty is
	 * checked.
	 */
	public static void stringNotNullOrEmpty(CryptoOperation operation, String argumentName , String argument) throws InvalidArgumentCryptoException{
		if(argument == null || argument.isEmpty())
			throw new InvalidArgumentCryptoException(log, operation, argumentName, "the string argument is null or empty");
	}
}
