package com.teldatec.ods;

/**
 * Origin of an OdsError: the application's reply state, the device's connectivity, the HTTP
 * exchange, or anything else.
 */
public enum OdsErrorType {
	/**
	 * Renaming a constant changes its name() and the strings valueOf accepts.
	 */
	ErrorType_APP,
	ErrorType_CONNECTIVITY,
	ErrorType_NETWORK,
	ErrorType_UNKNOWN
}
