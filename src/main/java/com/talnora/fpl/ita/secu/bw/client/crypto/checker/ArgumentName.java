/*
 * String constants suited to the argumentName parameter of CryptoArgumentChecker, whose exceptions
 * put that name into their message text.
 */
package com.talnora.fpl.ita.secu.bw.client.crypto.checker;

/**
 * Centralizes arguments name when calling exceptions to avoid mistakes.
 */
public class ArgumentName {
	/**
	 * Only KEY is upper case; the other values are camelCase, and each appears verbatim in
	 * messages.
	 */
	public static final String KEY = "KEY";
	
	public static final String KEY_ALIAS = "keyAlias";
	public static final String KEY_ALGORITHM = "keyAlgorithm";
	public static final String KEY_TYPE = "keyType";
	public static final String KEY_USAGE = "keyUsage";
	public static final String ALGORITHM = "algorithm";
	public static final String FORMAT = "format";
	public static final String KEY_TO_EXPORT = "keyToExport";

}
