package core;

import com.talnora.fpl.ita.secu.bw.client.crypto.dictionnaries.KeyType;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for core.NativeCore, the key part of the device's native library bw-api-client-android,
 * which is not rebuilt here. It answers CryptoKey's natives and holds what the library keeps behind
 * its handles (keys, safes, channels, confidential data) for the library's other stand-ins:
 * app.nativecore.NativeCore, app.nativeengine.NativeEngine, sxt.qol, nativereport.NativeReport and
 * the shadows out.ShadowNativeCryptoBridge and mat.ShadowNativeHelper. Its keys are secret keys
 * whose material stays in this process.
 */
public class NativeCore {

	/** A secret key: algorithm id, usage mask, extractable flag and material. */
	public static final class Key {
		public final byte algo;
		public final long usage;
		public final boolean extractable;
		public final byte[] secret;

		public Key(byte algo, long usage, boolean extractable, byte[] secret) {
			this.algo = algo;
			this.usage = usage;
			this.extractable = extractable;
			this.secret = secret;
		}

		/** The form in which a key leaves the library wrapped: algo, usage, extractable, material. */
		public byte[] toBytes() {
			byte[] out = new byte[3 + secret.length];
			out[0] = algo;
			out[1] = (byte) usage;
			out[2] = (byte) (extractable ? 1 : 0);
			System.arraycopy(secret, 0, out, 3, secret.length);
			return out;
		}

		public static Key fromBytes(byte[] in) {
			if (in == null || in.length < 4) {
				return null;
			}
			return new Key(in[0], in[1] & 0xff, in[2] == 1, Arrays.copyOfRange(in, 3, in.length));
		}
	}

	private static final Map<Long, Object> handles = new HashMap<>();
	private static long nextHandle = 1;
	private static final SecureRandom random = new SecureRandom();

	public static synchronized long keep(Object value) {
		long handle = nextHandle++;
		handles.put(handle, value);
		return handle;
	}

	/** @return the value behind the handle, or null if there is none of that type. */
	public static synchronized <T> T find(long handle, Class<T> type) {
		Object value = handles.get(handle);
		return type.isInstance(value) ? type.cast(value) : null;
	}

	public static synchronized void drop(long handle) {
		handles.remove(handle);
	}

	public static synchronized void dropAll(Class<?> type) {
		handles.values().removeIf(type::isInstance);
	}

	public static byte[] random(int size) {
		byte[] out = new byte[size];
		random.nextBytes(out);
		return out;
	}

	public static byte[] aesCbc(int mode, String padding, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/" + padding);
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	public static byte[] hmacSha256(byte[] key, byte[]... parts) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		for (byte[] part : parts) {
			mac.update(part);
		}
		return mac.doFinal();
	}

	/** KDF2 over SHA-256: SHA-256(z || counter || otherInfo) for counter 1, 2, ... up to length bytes. */
	public static byte[] kdf2Sha256(byte[] z, byte[] otherInfo, int length) throws GeneralSecurityException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] out = new byte[length];
		for (int counter = 1, done = 0; done < length; counter++) {
			digest.update(z);
			digest.update(new byte[] { (byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter });
			if (otherInfo != null) {
				digest.update(otherInfo);
			}
			byte[] block = digest.digest();
			int n = Math.min(block.length, length - done);
			System.arraycopy(block, 0, out, done, n);
			done += n;
		}
		return out;
	}

	protected static byte nativeGetKeyAlgorithm(long key, long unused) {
		Key k = find(key, Key.class);
		return k == null ? 0 : k.algo;
	}

	protected static byte nativeGetKeyType(long key, long unused, long unused2) {
		return find(key, Key.class) == null ? 0 : KeyType.SECRET.getId();
	}

	protected static long nativeGetKeyUsage(long key, long a, byte[] b, int c, int d, long e, long f, byte[] g, boolean h, int i, int j) {
		Key k = find(key, Key.class);
		return k == null ? 0 : k.usage;
	}

	protected static boolean nativeIsExtractable(long key, boolean a, boolean b, long c) {
		Key k = find(key, Key.class);
		return k != null && k.extractable;
	}
}
