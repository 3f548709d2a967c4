package app.nativeengine;

import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.FailedIntegritySafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.InternalEncodingSafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.InternalErrorSafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.InternalInitSafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.InvalidArgumentSafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.SafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.WrongKeysetSafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.panic.IPanicManager;

import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import core.NativeCore;

/**
 * Stand-in for app.nativeengine.NativeEngine, the safe of the device's native library
 * bw-api-client-android (not rebuilt here), in Java. A safe's AES key belongs to the keystore key
 * pair of its alias: the same key pair opens the same safe again, a new key pair makes a new
 * keyset. Data is sealed with AES-GCM behind a header (version, keyset id). Migrating data of an
 * older keyset and the keystore backup are the library's own and are refused.
 */
public class NativeEngine {

	private static final byte VERSION = 0x35;
	private static final int KEYSET = 8, IV = 12, HEADER = 1 + KEYSET + IV;
	private static final byte DATA = 'D', KEY = 'K';

	private static final class Safe {
		final byte[] keyset;
		final byte[] key;
		final IPanicManager panicManager;
		final Method panic;

		Safe(byte[] keyset, byte[] key, IPanicManager panicManager, Method panic) {
			this.keyset = keyset;
			this.key = key;
			this.panicManager = panicManager;
			this.panic = panic;
		}
	}

	/** the safe keys, by keyset id */
	private static final Map<String, byte[]> keys = new HashMap<>();

	/** registers the exception classes; this stand-in throws them itself */
	protected static void srg(Class a, Class b, Class c, Class d, Class e, Class f, Class g, Class h, int i, long j, long k, byte[] l, boolean m, byte[] n, int o) {
	}

	/** creates the safe of the key pair under alias */
	protected static long rxd(String alias, IPanicManager panicManager, int safeType, Method panic, long a, int b, int c, byte[] d, long e, long f) throws InternalInitSafeException {
		byte[] keyset;
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			byte[] publicKey = keyStore.getCertificate(alias).getPublicKey().getEncoded();
			keyset = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(publicKey), KEYSET);
		} catch (Exception ex) {
			throw new InternalInitSafeException("The key pair of the safe can't be read", ex);
		}
		byte[] key;
		synchronized (keys) {
			key = keys.computeIfAbsent(Arrays.toString(keyset), k -> NativeCore.random(32));
		}
		return NativeCore.keep(new Safe(keyset, key, panicManager, panic));
	}

	/** setup of the safe: the stand-in's safe is whole once created */
	protected static void llk(long address, boolean a, int b, boolean c, long d, byte[] e, long f, boolean g, long h) {
	}

	/** wrap */
	protected static byte[] ays(long address, byte[] data, boolean a, int b, long c, boolean d, long e, boolean f, byte[] g, boolean h, byte[] i) throws SafeException {
		return seal(safe(address), DATA, data);
	}

	/** unWrap */
	protected static byte[] pny(long address, byte[] wrapped, boolean a, boolean b, long c, long d, byte[] e, long f, boolean g, long h) throws SafeException {
		return open(safe(address), DATA, wrapped);
	}

	/** wrapKey */
	protected static byte[] uhb(long address, long key, boolean a, boolean b, int c, byte[] d, int e, byte[] f, long g, byte[] h, int i, long j) throws SafeException {
		NativeCore.Key k = NativeCore.find(key, NativeCore.Key.class);
		if (k == null) {
			throw new InvalidArgumentSafeException("The CryptoKey to wrap is unknown.");
		}
		return seal(safe(address), KEY, k.toBytes());
	}

	/** unWrapKey */
	protected static long ybl(long address, byte[] wrapped, int a, long b) throws SafeException {
		return NativeCore.keep(NativeCore.Key.fromBytes(open(safe(address), KEY, wrapped)));
	}

	/** migrateData */
	protected static byte[] ifr(long address, long key, byte[] data, int a, boolean b, long c, byte[] d, byte[] e, byte[] f, int g, long h) throws SafeException {
		throw new InternalErrorSafeException("No older keyset to migrate from.");
	}

	/** migrateKey */
	protected static byte[] gla(long address, long oldKey, long newKey, byte[] wrapped, boolean a, int b, int c, boolean d, long e, byte[] f, long g) throws SafeException {
		throw new InternalErrorSafeException("No older keyset to migrate from.");
	}

	/** wrappedDataStatus: the ordinal of BEFORE_3_5, DATA_USABLE or DIFFERENT_KEYSET */
	protected static int gzx(long address, byte[] wrapped, int a, byte[] b, byte[] c, long d, long e, int f, byte[] g) throws InvalidArgumentSafeException, InternalErrorSafeException {
		Safe safe = safe(address);
		if (wrapped == null) {
			throw new InvalidArgumentSafeException("The wrapped data is null.");
		}
		if (wrapped.length < HEADER || wrapped[0] != VERSION) {
			return 0;
		}
		return Arrays.equals(Arrays.copyOfRange(wrapped, 1, 1 + KEYSET), safe.keyset) ? 1 : 2;
	}

	/** backupKeystoreResponse */
	protected static byte[] erm(long address, long a, long b, boolean c, long d) throws SafeException {
		throw new InternalErrorSafeException("No keystore backup on this machine.");
	}

	/** dispose */
	protected static void wgh(long address, long a, byte[] b, byte[] c, byte[] d, long e) {
		NativeCore.drop(address);
	}

	/** panic: forgets the safe and its key, then calls the panic method handed at creation */
	protected static void dml(long address, byte[] a, long b, boolean c, int d, int e, int f) throws SafeException {
		Safe safe = safe(address);
		NativeCore.drop(address);
		synchronized (keys) {
			keys.remove(Arrays.toString(safe.keyset));
		}
		try {
			safe.panic.invoke(safe.panicManager);
		} catch (ReflectiveOperationException ex) {
			throw new InternalErrorSafeException("The panic method failed: " + ex);
		}
	}

	private static Safe safe(long address) throws InternalErrorSafeException {
		Safe safe = NativeCore.find(address, Safe.class);
		if (safe == null) {
			throw new InternalErrorSafeException("No safe at " + address);
		}
		return safe;
	}

	private static byte[] seal(Safe safe, byte kind, byte[] payload) throws SafeException {
		if (payload == null) {
			throw new InvalidArgumentSafeException("The data to wrap is null.");
		}
		byte[] out = new byte[HEADER];
		out[0] = VERSION;
		System.arraycopy(safe.keyset, 0, out, 1, KEYSET);
		System.arraycopy(NativeCore.random(IV), 0, out, 1 + KEYSET, IV);
		byte[] plain = new byte[payload.length + 1];
		plain[0] = kind;
		System.arraycopy(payload, 0, plain, 1, payload.length);
		try {
			byte[] sealed = gcm(Cipher.ENCRYPT_MODE, safe, out, plain);
			byte[] result = Arrays.copyOf(out, HEADER + sealed.length);
			System.arraycopy(sealed, 0, result, HEADER, sealed.length);
			return result;
		} catch (GeneralSecurityException ex) {
			throw new InternalErrorSafeException(ex.toString());
		}
	}

	private static byte[] open(Safe safe, byte kind, byte[] wrapped) throws SafeException {
		if (wrapped == null) {
			throw new InvalidArgumentSafeException("The wrapped data is null.");
		}
		if (wrapped.length < HEADER + 16 || wrapped[0] != VERSION) {
			throw new InternalEncodingSafeException("The wrapped data is not in the safe's format.");
		}
		if (!Arrays.equals(Arrays.copyOfRange(wrapped, 1, 1 + KEYSET), safe.keyset)) {
			throw new WrongKeysetSafeException("The data was wrapped by another keyset.");
		}
		byte[] plain;
		try {
			plain = gcm(Cipher.DECRYPT_MODE, safe, Arrays.copyOf(wrapped, HEADER), Arrays.copyOfRange(wrapped, HEADER, wrapped.length));
		} catch (AEADBadTagException ex) {
			throw new FailedIntegritySafeException("The wrapped data was altered.");
		} catch (GeneralSecurityException ex) {
			throw new InternalErrorSafeException(ex.toString());
		}
		if (plain.length == 0 || plain[0] != kind) {
			throw new InvalidArgumentSafeException(kind == KEY ? "The wrapped data is not a key." : "The wrapped data is a key.");
		}
		return Arrays.copyOfRange(plain, 1, plain.length);
	}

	private static byte[] gcm(int mode, Safe safe, byte[] header, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(safe.key, "AES"), new GCMParameterSpec(128, header, 1 + KEYSET, IV));
		cipher.updateAAD(header);
		return cipher.doFinal(data);
	}
}
