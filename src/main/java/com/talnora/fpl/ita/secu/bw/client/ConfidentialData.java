/*
 * Holds a native handle as a long that callers can read with getHandle or release with dispose.
 * dispose passes the handle to the native helper while holding BlackWhiteAPI.cryptoLock, the same
 * lock that CryptoAPI and CryptoKey take.
 */
package com.talnora.fpl.ita.secu.bw.client;

import com.talnora.fpl.ita.secu.bw.client.exceptions.ConfidentialDataPoolException;

import mat.NativeHelper;

/**
 * Client-side handle to a confidential data held on the native side.
 */
public class ConfidentialData extends NativeHelper {
	
	long innerCD;

	ConfidentialData(long confidentialData) {
		innerCD = confidentialData;
	}
	
	public static void initConfidentialDataExceptions() {
		registerExceptions(ConfidentialDataPoolException.class, null, 1L, null, null, null);
	}

	/**
	 * innerCD is not cleared here, so getHandle still returns the same value after disposal.
	 */
	public void dispose() throws ConfidentialDataPoolException {
		synchronized (BlackWhiteAPI.cryptoLock) {
			disposeConfidentialData(innerCD, 1L, true, true, true, 1, 1L, 1, 1, null, 1);
		}
	}
	
	public long getHandle() {
		return innerCD;
	}

}
