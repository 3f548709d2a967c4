/*
 * Wraps a native key handle that is fixed at construction. Each query reads one property from the
 * native side under BlackWhiteAPI.cryptoLock and maps the raw id or mask back to a Java type
 * through AlgorithmIdentifier.getAlgoFromID, KeyType.getTypeFromID or KeyUsage.fromMask.
 */
package com.talnora.fpl.ita.secu.bw.client;

import com.talnora.fpl.ita.secu.bw.client.crypto.ICryptoKey;
import com.talnora.fpl.ita.secu.bw.client.crypto.algo.AlgorithmIdentifier;
import com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries.KeyType;
import com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries.KeyUsage;

import core.NativeCore;

public class CryptoKey extends NativeCore implements ICryptoKey {

	private long innerCK;
	
	/**
	 * Package-private; CryptoAPI builds these from handles returned by native calls.
	 */
	CryptoKey(long key) {
		innerCK = key;
	}
	
	@Override
	public long getHandle() {
		return innerCK;
	}

	@Override
	public AlgorithmIdentifier getKeyAlgorithm() {
		byte algoId;
		synchronized(BlackWhiteAPI.cryptoLock) {
			algoId = NativeCore.nativeGetKeyAlgorithm(innerCK, 1L);
		}
		return AlgorithmIdentifier.getAlgoFromID(algoId);
	}

	@Override
	public KeyType getType() {
		byte type;
		synchronized(BlackWhiteAPI.cryptoLock) {
			type = NativeCore.nativeGetKeyType(innerCK, 1L, 1L);
		}
		return KeyType.getTypeFromID(type);
	}

	@Override
	public KeyUsage getUsage() {
		long keyMask;

		synchronized(BlackWhiteAPI.cryptoLock) {
			// The raw long mask is converted back into a KeyUsage after the lock is released.
			keyMask = NativeCore.nativeGetKeyUsage(innerCK, 1L, null, 1, 1, 1L, 1L, null, true, 1, 1);
		}
		return KeyUsage.fromMask(keyMask);
	}

	@Override
	public boolean isExtractable() {
		synchronized(BlackWhiteAPI.cryptoLock) {
			return nativeIsExtractable(innerCK, true, true, 1L);
		}
	}

}
