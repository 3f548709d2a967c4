package com.talnora.fpl.ita.secu.bw.client.crypto;

import com.talnora.fpl.ita.secu.bw.client.crypto.algo.AlgorithmIdentifier;
import com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries.KeyType;
import com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries.KeyUsage;

/**
 * A key held by the native crypto layer, known on the Java side by its handle.
 */
public interface ICryptoKey {

	/**
	 * Passed to native calls to name the key; the number has no meaning in Java itself.
	 */
	long getHandle();

	AlgorithmIdentifier getKeyAlgorithm();

	KeyType getType();

	KeyUsage getUsage();

	boolean isExtractable();
}
