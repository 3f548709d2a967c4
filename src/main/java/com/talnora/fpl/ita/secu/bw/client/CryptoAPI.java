/*
 * Implements ICryptoAPI by checking the required arguments with CryptoArgumentChecker and then
 * making one native bridge call while holding BlackWhiteAPI.cryptoLock, so native calls from these
 * classes never overlap. Keys cross the boundary as long handles: incoming ICryptoKey objects
 * supply getHandle(), and every returned key handle is wrapped in a new CryptoKey. Many overloads
 * fill in a null label, IV-style argument, passphrase or data, or a default algorithm, and then
 * delegate to a fuller overload, so checks and native calls live in a few methods only. The
 * keystore methods turn checked JCA exceptions into BlackAndWhiteKeyAttestationException.
 */
package com.talnora.fpl.ita.secu.bw.client;

import com.talnora.fpl.ita.secu.bw.client.crypto.ICryptoAPI;
import com.talnora.fpl.ita.secu.bw.client.crypto.ICryptoKey;
import com.talnora.fpl.ita.secu.bw.client.crypto.algo.AlgorithmIdentifier;
import com.talnora.fpl.ita.secu.bw.client.crypto.checker.CryptoArgumentChecker;
import com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries.CryptoOperation;
import com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries.KeyFormat;
import com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries.KeyUsage;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.BlackAndWhiteKeyAttestationException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.CryptoException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.InternalCryptoException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.InvalidArgumentCryptoException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.InvalidKeyException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.MissingArgumentCryptoException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.NotAuthorizedAccessException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.NotExtractableKeyException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.NotSupportedAlgorithmException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.NotSupportedFormatException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Calendar;

import out.NativeCryptoBridge;

public class CryptoAPI extends NativeCryptoBridge implements ICryptoAPI {

	private static final String VERSION = "0.0.1";
	/**
	 * Used only as the first argument to each BlackAndWhiteKeyAttestationException built below.
	 */
	private static final BWLogger logger = BWLogger.getLogger(CryptoAPI.class);
	
	/**
	 * Package-private, so instances can only be created from within this package.
	 */
	CryptoAPI() {}
	
	/**
	 * Passes the ten crypto exception classes to the bridge's registration method in a single
	 * call.
	 */
	public static void initCryptoExceptions() {
		registerCryptoExceptions(
				CryptoException.class,
				InternalCryptoException.class,
				InvalidArgumentCryptoException.class,
				InvalidKeyException.class,
				MissingArgumentCryptoException.class,
				NotAuthorizedAccessException.class,
				NotExtractableKeyException.class,
				NotSupportedAlgorithmException.class,
				NotSupportedFormatException.class,
				BlackAndWhiteKeyAttestationException.class
				);
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	/**
	 * Only algo and key are checked; encryptedData and arg3 go to the native side unchecked, and
	 * arg3 is null when this is reached through the three-argument decrypt.
	 */
	@Override
	public byte[] decrypt(AlgorithmIdentifier algo, byte[] encryptedData, ICryptoKey key, byte[] arg3) throws CryptoException {
		CryptoArgumentChecker.notNull(CryptoOperation.DECRYPT, "algorithm", algo);
		CryptoArgumentChecker.notNull(CryptoOperation.DECRYPT, "KEY", key);
		synchronized(BlackWhiteAPI.cryptoLock) {
			return nativeDecrypt(algo.getId(), encryptedData, key.getHandle(), arg3, 1L);
		}
	}

	/**
	 * Takes no arguments and does no validation; all work happens in the single native call.
	 */
	@Override
	public void deleteAllKeys() {
		// This call runs under cryptoLock, like the other native key operations.
		synchronized(BlackWhiteAPI.cryptoLock) {
			nativeDeleteAllKeys(null, 1L, 1L, 1L, 1, 1, null);
		}
	}

	/**
	 * There is no null check, so a null key throws NullPointerException at key.getHandle() inside
	 * the lock, before any native call.
	 */
	@Override
	public void deleteKey(ICryptoKey key) throws CryptoException {
		synchronized(BlackWhiteAPI.cryptoLock) {
			nativeDeleteKey( key.getHandle(), true, null, 1, true, null, 1);
		}
	}

	/**
	 * All four inputs are required, unlike the overrideMask variant, which accepts a null output
	 * algorithm. The KeyUsage is converted to a bit mask before the lock is taken.
	 */
	@Override
	public ICryptoKey deriveKey(AlgorithmIdentifier algo, ICryptoKey masterKey, AlgorithmIdentifier derivedKeyAlgo,
			boolean extractable, KeyUsage keyMask, byte[] data) throws CryptoException {
		CryptoArgumentChecker.notNull(CryptoOperation.DERIVE_KEY, "algorithm", algo);
		CryptoArgumentChecker.notNull(CryptoOperation.DERIVE_KEY, "KEY", masterKey);
		CryptoArgumentChecker.notNull(CryptoOperation.DERIVE_KEY, "keyUsage", keyMask);
		CryptoArgumentChecker.notNull(CryptoOperation.DERIVE_KEY, "keyAlgorithm", derivedKeyAlgo);

		// The 0 is replaced inside the lock. If the native call throws, no CryptoKey is created.
		long secretKey = 0;
		long mask = KeyUsage.getMask(keyMask);

		synchronized (BlackWhiteAPI.cryptoLock) {
			secretKey = nativeDeriveKey(algo.getId(), masterKey.getHandle(), derivedKeyAlgo.getId(), extractable, mask, data, null, true, 1);
		}

		return new CryptoKey(secretKey);		
	}

	/**
	 * Only the algorithm is required; data is passed through unchecked.
	 */
	@Override
	public byte[] digest(AlgorithmIdentifier algo, byte[] data) throws CryptoException {
		CryptoArgumentChecker.notNull(CryptoOperation.DIGEST, "algorithm", algo);
		synchronized(BlackWhiteAPI.cryptoLock) {
			return nativeDigest(algo.getId(),
					data, 1, 1, null, null, 1L, null, 1L, true);
		}
	}

	/**
	 * Mirrors decrypt: algo and key are required, and arg3 is null when the call comes from the
	 * three-argument encrypt.
	 */
	@Override
	public byte[] encrypt(AlgorithmIdentifier algo, byte[] data, ICryptoKey key, byte[] arg3) throws CryptoException {
		CryptoArgumentChecker.notNull(CryptoOperation.ENCRYPT, "algorithm", algo);
		CryptoArgumentChecker.notNull(CryptoOperation.ENCRYPT, "KEY", key);
		synchronized(BlackWhiteAPI.cryptoLock) {
			return nativeEncrypt( algo.getId(), data, key.getHandle(), arg3, null, null, true, true, 1, 1, 1, 1);
		}
	}

	/**
	 * Wrapped export with no label: delegates to the five-argument exportKey with label set to
	 * null.
	 */
	@Override
	public byte[] exportKey(AlgorithmIdentifier aesAlgo, ICryptoKey aesKey, KeyFormat format, ICryptoKey keyToExport)
			throws CryptoException {
		return exportKey(aesAlgo, null, aesKey, format, keyToExport);
	}

	/**
	 * A null passphrase makes the full overload take the nativeGenerateKey branch, not the
	 * from-data branch.
	 */
	@Override
	public ICryptoKey generateKey(AlgorithmIdentifier algo, boolean extractable, KeyUsage keyMask) throws CryptoException {
		return generateKey(algo, extractable, keyMask, null);
	}

	/**
	 * The end date is two years from now, so a key created in March expires in March two years
	 * later. The full overload sets the start date.
	 */
	@Override
	public KeyPair generateKeystoreKey(String alias, byte[] challenge) throws BlackAndWhiteKeyAttestationException, InvalidArgumentCryptoException {
		Calendar end = Calendar.getInstance();
		end.add(Calendar.YEAR, 2);
		return generateKeystoreKey(alias, challenge, AlgorithmIdentifier.KEYSTORE_ECDSA_P256, end, KeyUsage.SIGNATURE);
	}

	/**
	 * size is not checked here. Any InvalidArgumentCryptoException can only come from the native
	 * call.
	 */
	@Override
	public byte[] getRandomValues(int size) throws InvalidArgumentCryptoException {
		synchronized(BlackWhiteAPI.cryptoLock) {
			return nativeGetRandomValues(size, null, true, true, 1, 1L, 1L, 1L);
		}
	}

	/**
	 * Delegates to the wrapped import with a null label.
	 */
	@Override
	public ICryptoKey importKey(AlgorithmIdentifier aesAlgo, ICryptoKey aesKey, KeyFormat format, byte[] data)
			throws CryptoException {
		return importKey(aesAlgo, null, aesKey, format, data);
	}

	@Override
	public Certificate[] retrieveKeystoreKeyAttestation( String keyAlias ) throws BlackAndWhiteKeyAttestationException, InvalidArgumentCryptoException {
		Certificate[] certificates;
		try {
			// The check reuses the GENERATE_KEYPAIR operation tag, so an invalid alias is reported
			// under that operation.
			CryptoArgumentChecker.stringNotNullOrEmpty(CryptoOperation.GENERATE_KEYPAIR, "keyAlias", keyAlias);
			certificates = nativeRetrieveKeystoreKeyAttestation(keyAlias, null);
		} catch (KeyStoreException e) {
			throw new BlackAndWhiteKeyAttestationException(logger,
					"retrieveKeystoreKeyAttestation(): keystore.getInstance() or keystore.getCertificateChain() threw exception", e);
		} catch (IllegalArgumentException | IOException | NoSuchAlgorithmException | CertificateException e) {
			throw new BlackAndWhiteKeyAttestationException(logger,
					"retrieveKeystoreKeyAttestation(): keystore.load() threw exception", e);
		}
		
		// A null chain is turned into an exception, so callers never receive null from this
		// method.
		if (certificates == null) {
			throw new BlackAndWhiteKeyAttestationException(logger,
				"retrieveKeystoreKeyAttestation() returned a NULL attestation");
		}
		return certificates;
	}

	/**
	 * algo and signKey are required; data is not checked.
	 */
	@Override
	public byte[] sign(AlgorithmIdentifier algo, ICryptoKey signKey, byte[] data) throws CryptoException {
		CryptoArgumentChecker.notNull(CryptoOperation.SIGN, "algorithm", algo);
		CryptoArgumentChecker.notNull(CryptoOperation.SIGN, "KEY", signKey);
		synchronized(BlackWhiteAPI.cryptoLock) {
			return nativeSign(algo.getId(), signKey.getHandle(), data, null, true, null, 1, 1L, null, true);
		}
	}

	/**
	 * The result is whatever boolean the native verify returns; signature and data are passed
	 * through unchecked.
	 */
	@Override
	public boolean verify(AlgorithmIdentifier algo, ICryptoKey signKey, byte[] signature, byte[] data)
			throws CryptoException {
		CryptoArgumentChecker.notNull(CryptoOperation.VERIFY, "algorithm", algo);
		CryptoArgumentChecker.notNull(CryptoOperation.VERIFY, "KEY", signKey);
		synchronized(BlackWhiteAPI.cryptoLock) {
			return nativeVerify( algo.getId(),
					  signKey.getHandle(),
					  signature, data, 1L);
		}
	}

	/**
	 * Plain export with no wrapping key: only the format and the key are required.
	 */
	@Override
	public byte[] exportKey(KeyFormat format, ICryptoKey keyToExport) throws CryptoException {

		CryptoArgumentChecker.notNull(CryptoOperation.EXPORT, "format", format);
        CryptoArgumentChecker.notNull(CryptoOperation.EXPORT, "keyToExport", keyToExport);

        synchronized(BlackWhiteAPI.cryptoLock) {
        	return nativeExportKey( format.getId(),
                    keyToExport.getHandle(), true,
                    null,
                    1L,
                    null,
                    null,
                    true);
        }

	}

	/**
	 * Whether passphrase is null chooses the native path. generateKey(algo, true, usage) passes
	 * null and uses nativeGenerateKey, while any non-null array, even an empty one, goes to
	 * nativeGenerateKeyFromData.
	 */
	@Override
	public ICryptoKey generateKey(AlgorithmIdentifier algo, boolean extractable, KeyUsage keyMask, byte[] passphrase) throws CryptoException {
		CryptoArgumentChecker.notNull(CryptoOperation.GENERATE_KEY, "algorithm", algo);
		CryptoArgumentChecker.notNull(CryptoOperation.GENERATE_KEY, "keyUsage", keyMask);

		long secretKey = 0;
		long keyMaskInt = KeyUsage.getMask(keyMask);

		if (passphrase == null) {
			synchronized(BlackWhiteAPI.cryptoLock) {
				secretKey = nativeGenerateKey(algo.getId(),keyMaskInt, extractable, null, true, true);
			}
		} else {
			synchronized(BlackWhiteAPI.cryptoLock) {
				secretKey = nativeGenerateKeyFromData(algo.getId(), keyMaskInt, extractable, passphrase, true, 1, 1, 1, true);
			}
		}

		return new CryptoKey(secretKey);
	}

	/**
	 * The algorithm, the wrapping key and the format are required. label and wrappedKey may be
	 * null and are handed to the native call as they are.
	 */
	@Override
	public ICryptoKey importKey(AlgorithmIdentifier algo, byte[] label, ICryptoKey wrapKey, KeyFormat wrappedKeyFormat,
			byte[] wrappedKey) throws CryptoException {
		CryptoArgumentChecker.notNull(CryptoOperation.IMPORT, "algorithm", algo);
		CryptoArgumentChecker.notNull(CryptoOperation.IMPORT, "KEY", wrapKey);
		CryptoArgumentChecker.notNull(CryptoOperation.IMPORT, "format", wrappedKeyFormat);

        long secretKey = 0;

        synchronized(BlackWhiteAPI.cryptoLock) {
            secretKey = nativeImportWrappedKey( algo.getId(), label, wrapKey.getHandle(), wrappedKeyFormat.getId(), wrappedKey, true,true);
        }

        return new CryptoKey(secretKey);
	}

	/**
	 * The start date is computed before the argument checks. A call at noon gets a start of noon
	 * the previous day, and validity runs to endDate.
	 */
	@Override
	public KeyPair generateKeystoreKey(String alias, byte[] challenge, AlgorithmIdentifier keyAlgorithm, Calendar endDate, KeyUsage keyUsage)
			throws BlackAndWhiteKeyAttestationException, InvalidArgumentCryptoException {
		// Set default KEY's start date as yesterday
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_YEAR, -1);

		CryptoArgumentChecker.stringNotNullOrEmpty(CryptoOperation.GENERATE_KEYPAIR, "keyAlias", alias);
		CryptoArgumentChecker.notNull(CryptoOperation.GENERATE_KEYPAIR, "challenge", challenge);
		CryptoArgumentChecker.notNull(CryptoOperation.GENERATE_KEYPAIR, "keyAlgorithm", keyAlgorithm);
		CryptoArgumentChecker.notNull(CryptoOperation.GENERATE_KEYPAIR, "endDate", endDate);
		CryptoArgumentChecker.notNull(CryptoOperation.GENERATE_KEYPAIR, "keyUsage", keyUsage);
		
		// The try covers the locked native call. NoSuchProviderException and
		// NoSuchAlgorithmException share one message, and the unchecked IllegalStateException is
		// also converted into an attestation exception.
		try {
			synchronized(BlackWhiteAPI.cryptoLock) {
				return nativeGenerateKeystoreKey(alias, challenge, keyAlgorithm.getId(), start.getTime(), endDate.getTime(), KeyUsage.getMask(keyUsage), null, true, 1);
			}
		} catch (NoSuchProviderException e) {
			throw new BlackAndWhiteKeyAttestationException(logger, "generateKeystoreKeyCustom(): KeyPairGenerator.getInstance() threw exception", e);
		} catch (NoSuchAlgorithmException e) {
			throw new BlackAndWhiteKeyAttestationException(logger, "generateKeystoreKeyCustom(): KeyPairGenerator.getInstance() threw exception", e);		
		} catch (InvalidAlgorithmParameterException e) {
			throw new BlackAndWhiteKeyAttestationException(logger, "generateKeystoreKeyCustom(): keypairGenerator.initialize() threw exception", e);
		} catch (IllegalStateException e) {
			throw new BlackAndWhiteKeyAttestationException(logger, "generateKeystoreKeyCustom(): keypairGenerator.generateKeyPair() threw exception because of keystore bad state", e);
		}
	}

	/**
	 * Passes null as the fourth argument (arg3) of the four-argument decrypt.
	 */
	@Override
	public byte[] decrypt(AlgorithmIdentifier algo, ICryptoKey key, byte[] data) throws CryptoException {
		return decrypt(algo, null, key, data);
	}

	/**
	 * Passes null as the fourth argument (arg3) of the four-argument encrypt.
	 */
	@Override
	public byte[] encrypt(AlgorithmIdentifier algo, ICryptoKey key, byte[] data) throws CryptoException {
		return encrypt(algo, null, key, data);
	}

	/**
	 * All four object arguments are required; label may be null, as the four-argument exportKey
	 * shows.
	 */
	@Override
	public byte[] exportKey(AlgorithmIdentifier algo, byte[] label, ICryptoKey wrapKey, KeyFormat wrappingKeyFormat,
			ICryptoKey keyToExport) throws CryptoException {

		// Holds the native result so it can be returned after the lock is released.
		byte[] arg;

		CryptoArgumentChecker.notNull(CryptoOperation.EXPORT, "algorithm", algo);
        CryptoArgumentChecker.notNull(CryptoOperation.EXPORT, "KEY", wrapKey);
        CryptoArgumentChecker.notNull(CryptoOperation.EXPORT, "format", wrappingKeyFormat);
        CryptoArgumentChecker.notNull(CryptoOperation.EXPORT, "keyToExport", keyToExport);

        synchronized(BlackWhiteAPI.cryptoLock) {
        	arg = nativeExportWrappedKey( algo.getId(),
        			label,
                    wrapKey.getHandle(), wrappingKeyFormat.getId(),
                    keyToExport.getHandle(),
                    true,
                    1L,
                    true,
                    1L, true );
        }

        return arg;
	}

	/**
	 * Only publicKeyStr is checked here. The private importKey replaces a null algo with
	 * ALGO_NULL, and only keyFormat is checked there.
	 */
	@Override
	public ICryptoKey importKey(AlgorithmIdentifier algo, KeyUsage keyUsage, boolean extractable, KeyFormat keyFormat,
			String publicKeyStr) throws CryptoException {
		
		CryptoArgumentChecker.notNull(CryptoOperation.IMPORT, "KEY", publicKeyStr);

		// keyToImport is the string's bytes with \0 appended at the end
		byte[] keyToImport = new byte[publicKeyStr.getBytes().length + 1];
		System.arraycopy(publicKeyStr.getBytes(), 0, keyToImport, 0, publicKeyStr.getBytes().length);
		keyToImport[publicKeyStr.getBytes().length] = 0;

		return importKey(algo, keyUsage, extractable, keyFormat, keyToImport);
	}

	/**
	 * Delegates with ALGO_NULL as the output algorithm.
	 */
	@Override
	public ICryptoKey deriveKey(AlgorithmIdentifier algo, ICryptoKey masterKey, int overrideMask, boolean extractable,
			KeyUsage keyMask, byte[] data) throws CryptoException {
		return deriveKey(algo, masterKey, AlgorithmIdentifier.ALGO_NULL, overrideMask, extractable, keyMask, data);
	}

	/**
	 * outputAlgo is optional: null is sent as the ALGO_NULL id, while algo, masterKey and keyMask
	 * are still required.
	 */
	@Override
	public ICryptoKey deriveKey(AlgorithmIdentifier algo, ICryptoKey masterKey, AlgorithmIdentifier outputAlgo,
			int overrideMask, boolean extractable, KeyUsage keyMask, byte[] data) throws CryptoException {
		CryptoArgumentChecker.notNull(CryptoOperation.DERIVE_KEY, "algorithm", algo);
		CryptoArgumentChecker.notNull(CryptoOperation.DERIVE_KEY, "KEY", masterKey);
		CryptoArgumentChecker.notNull(CryptoOperation.DERIVE_KEY, "keyUsage", keyMask);

		long secretKey = 0;
		long mask = KeyUsage.getMask(keyMask);
		byte derivedKeyAlgoId =
				(outputAlgo == null)
				? AlgorithmIdentifier.ALGO_NULL.getId()
				: outputAlgo.getId();

		synchronized (BlackWhiteAPI.cryptoLock) {
			secretKey = nativeDeriveKeyWithMask(algo.getId(), masterKey.getHandle(), derivedKeyAlgoId, overrideMask, extractable,
					mask, data, 1, null, null, null);
		}

		return new CryptoKey(secretKey);
	}

	/**
	 * Delegates with null data, which selects nativeGenerateKeyWithMask in the full overload.
	 */
	@Override
	public ICryptoKey generateKey(AlgorithmIdentifier algo, int overrideMask, boolean extractable, KeyUsage keyMask)
			throws CryptoException {
		return generateKey(algo, overrideMask, extractable, keyMask, null);
	}

	/**
	 * The KeyUsage parameter named label is turned into the key mask. Only keyFormat is required,
	 * and a null algo is sent as the ALGO_NULL id.
	 */
	private ICryptoKey importKey(AlgorithmIdentifier algo, KeyUsage label, boolean extractable, KeyFormat keyFormat,
			byte[] keyToImport) throws CryptoException {

		CryptoArgumentChecker.notNull(CryptoOperation.IMPORT, "format", keyFormat);

        long secretKey = 0;
        long keyMask = KeyUsage.getMask(label);
        byte algoId = (algo == null) ? AlgorithmIdentifier.ALGO_NULL.getId() : algo.getId();
        
        synchronized(BlackWhiteAPI.cryptoLock) {
            secretKey = nativeImportKey(algoId, keyMask, extractable, keyFormat.getId(), keyToImport,
            		true, 1, null, 1L, 1, 1,
		            1, 1, true, true);
        }

        return new CryptoKey(secretKey);
	}

	/**
	 * As with the passphrase variant, data chooses the native path: null gives
	 * nativeGenerateKeyWithMask, and any array, even an empty one, gives
	 * nativeGenerateKeyWithMaskFromData. overrideMask is passed through unchecked.
	 */
	@Override
	public ICryptoKey generateKey(AlgorithmIdentifier algo, int overrideMask, boolean extractable, KeyUsage keyMask, byte[] data) throws CryptoException {
		CryptoArgumentChecker.notNull(CryptoOperation.GENERATE_KEY, "algorithm", algo);
		CryptoArgumentChecker.notNull(CryptoOperation.GENERATE_KEY, "keyUsage", keyMask);

		long secretKey = 0;
		long keyMaskInt = KeyUsage.getMask(keyMask);

		if (data == null) {
			synchronized(BlackWhiteAPI.cryptoLock) {
				secretKey = nativeGenerateKeyWithMask(algo.getId(), overrideMask, keyMaskInt, extractable,1L, null, null, 1L, 1L, null, true);
			}
		} else {
			synchronized(BlackWhiteAPI.cryptoLock) {
				secretKey = nativeGenerateKeyWithMaskFromData(algo.getId(), overrideMask, keyMaskInt, extractable, data, null,1L,true);
			}
		}

		return new CryptoKey(secretKey);
	}

}
