package com.teldatec.ods.http;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Helpers for the HTTP client's logs.
 */
public class Util {

	/**
	 * @return the remaining bytes of the buffer as ISO-8859-1 text, leaving its position alone
	 */
	public static String toString(ByteBuffer buffer) {
		// The duplicate shares the bytes but has its own position, so the caller's buffer is
		// untouched.
		ByteBuffer copy = buffer.duplicate();
		byte[] bytes = new byte[copy.remaining()];
		copy.get(bytes);
		return new String(bytes, Charset.forName("ISO-8859-1"));
	}
}
