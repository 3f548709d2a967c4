/*
 * Builds an exception whose message joins the tag and the message between three fixed strings,
 * each produced by unscramble from a key derived at call time.
 */
package com.ta.android.business.error;

import android.graphics.Color;
import android.view.View;

import app.crypto.IndexHolder;

/**
 * <p>
 * Class for an error with message information provided.
 * </p>
 * 
 */
public final class ErrorMessageException extends Exception {

	/**
	 * Mixed into every output character by unscramble, so changing it changes all three fixed
	 * parts of each message.
	 */
	private static long key = -3758868117159221074L;

	public ErrorMessageException(String tag, String message) {
		super(unscramble("", 41669 - View.getDefaultSize(0, 0)).intern() + tag
				+ unscramble("", Color.blue(0) + 40583).intern() + message
				+ unscramble("", Color.argb(0, 0, 0, 0) + 63277).intern());
	}

	/**
	 * Decodes an obfuscated string with the given key.
	 */
	private static String unscramble(final String cipher, int cryptKey) {
		char[] chars = (cipher != null ? cipher.toCharArray() : null);
		String result;
		// IndexHolder.high and IndexHolder.low are shared static fields, so holding
		// IndexHolder.lock keeps concurrent callers from changing the loop index or factor partway
		// through.
		synchronized (IndexHolder.lock)
		{
			IndexHolder.high = cryptKey;
			char[] plain = new char[chars.length];
			IndexHolder.low = 0;
			while (IndexHolder.low < chars.length) {
				// Each output char is the input char XORed with index times cryptKey and with key,
				// keeping only the low 16 bits after the cast.
				plain[IndexHolder.low] = (char) (chars[IndexHolder.low] ^ IndexHolder.low * IndexHolder.high ^ key);
				IndexHolder.low++;
			}
			result = new String(plain);
		}
		return result;
	}
}
