package out;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.talnora.fpl.ita.secu.bw.client.crypto.algo.AlgorithmIdentifier;
import com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries.CryptoOperation;
import com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries.KeyFormat;
import com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries.KeyUsage;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.BlackAndWhiteKeyAttestationException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.CryptoException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.InternalCryptoException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.InvalidArgumentCryptoException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.InvalidKeyException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.NotAuthorizedAccessException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.NotExtractableKeyException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.NotSupportedAlgorithmException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.NotSupportedFormatException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Date;

import javax.crypto.Cipher;

import core.NativeCore;

/**
 * Stand-in for the natives of out.NativeCryptoBridge (the crypto part of the device's native
 * library bw-api-client-android, not rebuilt here) that CryptoAPI calls, in Java, as a Robolectric
 * shadow: {@code @Config(shadows = ShadowNativeCryptoBridge.class)}. Secret keys (AES-256,
 * HMAC-SHA256) live in core.NativeCore's handle table and are used through javax.crypto: AES-CBC,
 * HMAC-SHA256, SHA-256/SHA-1, KDF2-SHA256, raw export and import, wrapped export and import.
 * A key is used only for what its usage allows (CryptoOperation's lists). Keystore keys and their
 * attestation are asked of the AndroidKeyStore provider, which only a device has.
 */
@Implements(NativeCryptoBridge.class)
public class ShadowNativeCryptoBridge {

	/** registers the exception classes; this stand-in throws them itself */
	@Implementation
	protected static void registerCryptoExceptions(Class a, Class b, Class c, Class d, Class e, Class f, Class g, Class h, Class i, Class j) {
	}

	@Implementation
	protected static long nativeGenerateKey(byte algo, long usage, boolean extractable, byte[] a, boolean b, boolean c) throws CryptoException {
		return NativeCore.keep(new NativeCore.Key(algo, usage, extractable, NativeCore.random(keyLength(algo))));
	}

	@Implementation
	protected static long nativeGenerateKeyWithMask(byte algo, int length, long usage, boolean extractable, long a, byte[] b, byte[] c, long d, long e, byte[] f, boolean g) throws CryptoException {
		return NativeCore.keep(new NativeCore.Key(algo, usage, extractable, NativeCore.random(length > 0 ? length : keyLength(algo))));
	}

	@Implementation
	protected static long nativeGenerateKeyFromData(byte algo, long usage, boolean extractable, byte[] data, boolean a, int b, int c, int d, boolean e) throws CryptoException {
		return nativeGenerateKeyWithMaskFromData(algo, 0, usage, extractable, data, null, 0, false);
	}

	/** the material is KDF2-SHA256 of the data */
	@Implementation
	protected static long nativeGenerateKeyWithMaskFromData(byte algo, int length, long usage, boolean extractable, byte[] data, byte[] a, long b, boolean c) throws CryptoException {
		try {
			return NativeCore.keep(new NativeCore.Key(algo, usage, extractable, NativeCore.kdf2Sha256(data, null, length > 0 ? length : keyLength(algo))));
		} catch (GeneralSecurityException ex) {
			throw new InternalCryptoException(ex.toString());
		}
	}

	@Implementation
	protected static long nativeDeriveKey(byte algo, long master, byte derivedAlgo, boolean extractable, long usage, byte[] data, byte[] a, boolean b, int c) throws CryptoException {
		return nativeDeriveKeyWithMask(algo, master, derivedAlgo, 0, extractable, usage, data, 0, null, null, null);
	}

	@Implementation
	protected static long nativeDeriveKeyWithMask(byte algo, long master, byte derivedAlgo, int length, boolean extractable, long usage, byte[] data, int a, byte[] b, byte[] c, byte[] d) throws CryptoException {
		NativeCore.Key key = key(master, CryptoOperation.DERIVE_KEY);
		if (algo != AlgorithmIdentifier.KDF2_SHA_256.getId()) {
			throw new NotSupportedAlgorithmException("derivation with algorithm " + algo);
		}
		try {
			int size = length > 0 ? length : derivedAlgo == AlgorithmIdentifier.ALGO_NULL.getId() ? 32 : keyLength(derivedAlgo);
			return NativeCore.keep(new NativeCore.Key(derivedAlgo, usage, extractable, NativeCore.kdf2Sha256(key.secret, data, size)));
		} catch (GeneralSecurityException ex) {
			throw new InternalCryptoException(ex.toString());
		}
	}

	@Implementation
	protected static byte[] nativeDigest(byte algo, byte[] data, int a, int b, byte[] c, byte[] d, long e, byte[] f, long g, boolean h) throws CryptoException {
		String name = algo == AlgorithmIdentifier.SHA_256.getId() ? "SHA-256" : algo == AlgorithmIdentifier.SHA_1.getId() ? "SHA-1" : null;
		if (name == null) {
			throw new NotSupportedAlgorithmException("digest with algorithm " + algo);
		}
		if (data == null) {
			throw new InvalidArgumentCryptoException("DIGEST: the data is null");
		}
		try {
			return MessageDigest.getInstance(name).digest(data);
		} catch (GeneralSecurityException ex) {
			throw new InternalCryptoException(ex.toString());
		}
	}

	@Implementation
	protected static byte[] nativeEncrypt(byte algo, byte[] iv, long key, byte[] data, byte[] a, byte[] b, boolean c, boolean d, int e, int f, int g, int h) throws CryptoException {
		return cipher(Cipher.ENCRYPT_MODE, algo, iv, key(key, CryptoOperation.ENCRYPT), data);
	}

	@Implementation
	protected static byte[] nativeDecrypt(byte algo, byte[] iv, long key, byte[] data, long a) throws CryptoException {
		return cipher(Cipher.DECRYPT_MODE, algo, iv, key(key, CryptoOperation.DECRYPT), data);
	}

	@Implementation
	protected static byte[] nativeSign(byte algo, long key, byte[] data, byte[] a, boolean b, byte[] c, int d, long e, byte[] f, boolean g) throws CryptoException {
		NativeCore.Key k = key(key, CryptoOperation.SIGN);
		if (algo != AlgorithmIdentifier.HMAC_SHA_256.getId()) {
			throw new NotSupportedAlgorithmException("signature with algorithm " + algo);
		}
		if (data == null) {
			throw new InvalidArgumentCryptoException("SIGN: the data is null");
		}
		try {
			return NativeCore.hmacSha256(k.secret, data);
		} catch (GeneralSecurityException ex) {
			throw new InternalCryptoException(ex.toString());
		}
	}

	@Implementation
	protected static boolean nativeVerify(byte algo, long key, byte[] signature, byte[] data, long a) throws CryptoException {
		return MessageDigest.isEqual(nativeSign(algo, key, data, null, false, null, 0, 0, null, false), signature);
	}

	@Implementation
	protected static byte[] nativeGetRandomValues(int size, byte[] a, boolean b, boolean c, int d, long e, long f, long g) throws InvalidArgumentCryptoException {
		if (size <= 0) {
			throw new InvalidArgumentCryptoException("GET_RANDOM: the size must be positive");
		}
		return NativeCore.random(size);
	}

	@Implementation
	protected static byte[] nativeExportKey(byte format, long key, boolean a, byte[] b, long c, byte[] d, byte[] e, boolean f) throws CryptoException {
		return extractable(format, key).secret.clone();
	}

	@Implementation
	protected static byte[] nativeExportWrappedKey(byte algo, byte[] iv, long wrapKey, byte format, long keyToExport, boolean a, long b, boolean c, long d, boolean e) throws CryptoException {
		NativeCore.Key wrapping = key(wrapKey, CryptoOperation.EXPORT);
		return cipher(Cipher.ENCRYPT_MODE, algo, iv, wrapping, extractable(format, keyToExport).toBytes());
	}

	@Implementation
	protected static long nativeImportKey(byte algo, long usage, boolean extractable, byte format, byte[] data, boolean a, int b, byte[] c, long d, int e, int f, int g, int h, boolean i, boolean j) throws CryptoException {
		format(format);
		if (data == null || data.length == 0) {
			throw new InvalidArgumentCryptoException("IMPORT: the key is empty");
		}
		return NativeCore.keep(new NativeCore.Key(algo, usage, extractable, data.clone()));
	}

	@Implementation
	protected static long nativeImportWrappedKey(byte algo, byte[] iv, long wrapKey, byte format, byte[] wrapped, boolean a, boolean b) throws CryptoException {
		format(format);
		NativeCore.Key key = NativeCore.Key.fromBytes(cipher(Cipher.DECRYPT_MODE, algo, iv, key(wrapKey, CryptoOperation.IMPORT), wrapped));
		if (key == null) {
			throw new InvalidArgumentCryptoException("IMPORT: the wrapped key is empty");
		}
		return NativeCore.keep(key);
	}

	@Implementation
	protected static void nativeDeleteKey(long key, boolean a, byte[] b, int c, boolean d, byte[] e, int f) throws InvalidKeyException {
		if (NativeCore.find(key, NativeCore.Key.class) == null) {
			throw new InvalidKeyException("No key at handle " + key);
		}
		NativeCore.drop(key);
	}

	@Implementation
	protected static void nativeDeleteAllKeys(byte[] a, long b, long c, long d, int e, int f, byte[] g) {
		NativeCore.dropAll(NativeCore.Key.class);
	}

	@Implementation
	protected static KeyPair nativeGenerateKeystoreKey(String alias, byte[] challenge, byte algo, Date start, Date end, long usage, byte[] a, boolean b, int c)
			throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, BlackAndWhiteKeyAttestationException {
		AlgorithmIdentifier algorithm = AlgorithmIdentifier.getAlgoFromID(algo);
		String name = algorithm == null ? "" : algorithm.name();
		AlgorithmParameterSpec keySpec;
		if (name.startsWith("KEYSTORE_ECDSA_P")) {
			keySpec = new ECGenParameterSpec("secp" + name.substring("KEYSTORE_ECDSA_P".length()) + "r1");
		} else if (name.startsWith("KEYSTORE_RSA_")) {
			keySpec = new RSAKeyGenParameterSpec(Integer.parseInt(name.substring("KEYSTORE_RSA_".length())), RSAKeyGenParameterSpec.F4);
		} else {
			throw new BlackAndWhiteKeyAttestationException("Not a keystore algorithm: " + algo);
		}
		int purposes = (usage & KeyUsage.SIGNATURE.getId()) != 0 ? KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY
				: KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT;
		KeyPairGenerator generator = KeyPairGenerator.getInstance(keySpec instanceof ECGenParameterSpec ? "EC" : "RSA", "AndroidKeyStore");
		generator.initialize(new KeyGenParameterSpec.Builder(alias, purposes)
				.setAlgorithmParameterSpec(keySpec)
				.setDigests(KeyProperties.DIGEST_SHA256)
				.setKeyValidityStart(start)
				.setKeyValidityEnd(end)
				.setAttestationChallenge(challenge)
				.build());
		return generator.generateKeyPair();
	}

	@Implementation
	protected static Certificate[] nativeRetrieveKeystoreKeyAttestation(String alias, byte[] a)
			throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
		KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
		keyStore.load(null);
		return keyStore.getCertificateChain(alias);
	}

	private static int keyLength(byte algo) throws NotSupportedAlgorithmException {
		if (algo == AlgorithmIdentifier.AES_256.getId() || algo == AlgorithmIdentifier.AES_CBC_NOPADDING_256.getId()
				|| algo == AlgorithmIdentifier.AES_CBC_PKCS5PADDING_256.getId() || algo == AlgorithmIdentifier.AES_CBC_PKCS7PADDING_256.getId()
				|| algo == AlgorithmIdentifier.HMAC_SHA_256.getId()) {
			return 32;
		}
		throw new NotSupportedAlgorithmException("secret key of algorithm " + algo);
	}

	/** the key behind the handle, if its usage allows the operation */
	private static NativeCore.Key key(long handle, CryptoOperation operation) throws CryptoException {
		NativeCore.Key key = NativeCore.find(handle, NativeCore.Key.class);
		if (key == null) {
			throw new InvalidKeyException(operation.getName() + ": no key at handle " + handle);
		}
		for (KeyUsage usage : operation.getAcceptedkeyUsages()) {
			if ((key.usage & usage.getId()) != 0) {
				return key;
			}
		}
		throw new NotAuthorizedAccessException(operation.getName() + ": the key's usage does not allow it");
	}

	private static void format(byte format) throws NotSupportedFormatException {
		if (format != KeyFormat.RAW.getId()) {
			throw new NotSupportedFormatException("key format " + format);
		}
	}

	private static NativeCore.Key extractable(byte format, long handle) throws CryptoException {
		format(format);
		NativeCore.Key key = NativeCore.find(handle, NativeCore.Key.class);
		if (key == null) {
			throw new InvalidKeyException("EXPORT: no key at handle " + handle);
		}
		if (!key.extractable) {
			throw new NotExtractableKeyException("EXPORT: the key is not extractable");
		}
		return key;
	}

	private static byte[] cipher(int mode, byte algo, byte[] iv, NativeCore.Key key, byte[] data) throws CryptoException {
		String padding = algo == AlgorithmIdentifier.AES_CBC_NOPADDING_256.getId() ? "NoPadding"
				: algo == AlgorithmIdentifier.AES_CBC_PKCS5PADDING_256.getId() || algo == AlgorithmIdentifier.AES_CBC_PKCS7PADDING_256.getId() ? "PKCS5Padding"
				: null;
		if (padding == null) {
			throw new NotSupportedAlgorithmException("cipher with algorithm " + algo);
		}
		if (data == null || (iv != null && iv.length != 16)) {
			throw new InvalidArgumentCryptoException("the data is null or the IV is not 16 bytes");
		}
		try {
			return NativeCore.aesCbc(mode, padding, key.secret, iv == null ? new byte[16] : iv, data);
		} catch (GeneralSecurityException ex) {
			throw new InternalCryptoException(ex.toString());
		}
	}
}
