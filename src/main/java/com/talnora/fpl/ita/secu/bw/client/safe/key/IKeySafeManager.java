/*
 * Declares key pair operations only. Of its nine methods, containsKey, generateKeyPair and load
 * may throw BlockedSafeException or InternalInitSafeException, and the other six declare no
 * checked exception.
 */
package com.talnora.fpl.ita.secu.bw.client.safe.key;

import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.BlockedSafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.InternalInitSafeException;

import java.util.Date;

/**
 * Keeps the key pair that protects a safe.
 */
public interface IKeySafeManager {

	boolean checkKey(byte[] encodedKey);

	boolean containsKey() throws BlockedSafeException, InternalInitSafeException;

	void generateKeyPair() throws BlockedSafeException, InternalInitSafeException;

	String getAlias();

	Date getKeypairValidity();

	byte[] getPublicKey();

	void load() throws BlockedSafeException, InternalInitSafeException;

	void removeKeyPair();

	void unload();
}
