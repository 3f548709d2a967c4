package com.teldatec.cdn.activity.frais;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import net.iharder.Base64;

/**
 * AES encryption of the expense files. A text is stored as Base64 of a random IV followed by the
 * AES/CBC cipher text; with a salt, the Base64 salt and ':' come first.
 */
public class Crypto {

	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int IV_LENGTH = 16;

	/**
	 * Derives this device's AES key from its Android id and the application's package.
	 */
	public static SecretKey deriveKey(Context context) {
		try {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			char[] password = (androidId != null ? androidId : "").toCharArray();
			// PBKDF2 with 1000 rounds and a 256-bit output. The package name is the salt, so
			// another package derives another key.
			KeySpec spec = new PBEKeySpec(password, context.getPackageName().getBytes(UTF8), 1000, 256);
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return new SecretKeySpec(key, "AES");
		} catch (Exception e) {
			// Wraps any failure unchecked, so callers of deriveKey need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	public static String encrypt(String clear, SecretKey key, byte[] salt) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A new random IV on each call, so encrypting the same text twice gives different outputs.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		// Even an empty text yields one 16-byte padding block.
		byte[] encrypted = cipher.doFinal(clear.getBytes(UTF8));
		byte[] out = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
		// Layout is the 16-byte IV, then the cipher text. Five bytes of text pad to 16, giving 32
		// bytes before Base64.
		String text = Base64.encodeBytes(out);
		// The salt is only written in front; it plays no part in the encryption.
		return salt == null ? text : Base64.encodeBytes(salt) + ":" + text;
	}

	/**
	 * Decrypts a text that encrypt wrote without a salt.
	 */
	public static String decryptNoSalt(String encrypted, SecretKey key) throws Exception {
		byte[] in = Base64.decode(encrypted);
		Cipher cipher = Cipher.getInstance(CIPHER);
		// The first 16 decoded bytes are the IV. Input shorter than 16 bytes throws here.
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
		// A wrong key or altered data usually fails the padding check with BadPaddingException.
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF8);
	}
}
