package com.talnora.fpl.ita.secu.bw.client.channel.utils;

/**
 * Encoding helpers for the secure channel parameters handed to the native layer.
 */
public class SecureChannelParametersUtils {

	/**
	 * @return the four bytes of the value, most significant first.
	 */
	public static byte[] intToBytes(int value) {
		// Big-endian: 0x01020304 gives {0x01, 0x02, 0x03, 0x04}, and -1 gives four 0xFF bytes.
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}
}
