package com.talnora.fpl.ita.secu.bw.client.crypto.exceptions;

import com.talnora.fpl.ita.secu.bw.client.BWLogger;
import com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries.CryptoOperation;

public class InvalidArgumentCryptoException extends CryptoException{

	/**
	 * 
	 * @param operation The operation that attemps to be called with invalid arguments.
	 * @param argumentName The name of the invalid argument (it might help the user to know the problem)
	 * @param reason Context the the non-conformity of the argument provided.
	 */
	public InvalidArgumentCryptoException(BWLogger logger,CryptoOperation operation,String argumentName, String reason){
		// Builds messages such as "ENCRYPT: The argument keyAlias is invalid: the argument is
		// null". A null operation throws NullPointerException here.
		super(logger, String.format("%s: The argument %s is invalid: ", operation.getName(),argumentName) + reason);
	}

	public InvalidArgumentCryptoException(String msg) {
		super(msg);
	}
}
