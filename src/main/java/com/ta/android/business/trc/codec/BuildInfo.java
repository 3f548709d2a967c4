/*
 * Returns the device build fingerprint, or a fixed fallback from decodeChars when
 * Build.FINGERPRINT is null or empty. decodeChars copies a slice of table and applies up to four
 * passes under SizeHolder.lock. counter and state only track call steps and do not change the
 * returned value.
 */
package com.ta.android.business.trc.codec;

import android.os.Build;

import app.crypto.SizeHolder;

import java.nio.charset.StandardCharsets;

/**
 * <p>
 * Static system build fingerprint info.
 * </p>
 */
public final class BuildInfo extends DigestBase {

    private static int counter;
    private static int state = 1;
    private static char[] table = {};

    /**
     * Decodes an obfuscated string from the table.
     */
    private static String decodeChars(final boolean reverse, final int[] v, final String content) {
        byte[] bytes = (content != null ? content.getBytes(StandardCharsets.ISO_8859_1) : null);
        String result;
        synchronized (SizeHolder.lock) {
            // v holds offset, size, factor and mask in that order, and the slice of table starting
            // at offset with size chars is the starting text.
            int offset = v[0];
            int size = v[1];
            int factor = v[2];
            int mask = v[3];
            char[] out = new char[size];
            System.arraycopy(table, offset, out, 0, size);
            // When content is given, each char becomes twice the slice char, plus one if the
            // matching byte is 1, minus the previous result. Example: slice 5,7 with bytes 1,0
            // gives 11, then 14 minus 11, which is 3. content must supply at least size bytes.
            if (bytes != null) {
                char[] tmp = new char[size];
                SizeHolder.index = 0;
                char prev = '\0';
                while (SizeHolder.index < size) {
                    if (bytes[SizeHolder.index] == 1) {
                        tmp[SizeHolder.index] = (char) ((out[SizeHolder.index] << 1) + 1 - prev);
                    } else {
                        tmp[SizeHolder.index] = (char) ((out[SizeHolder.index] << 1) - prev);
                    }
                    prev = tmp[SizeHolder.index];
                    SizeHolder.index++;
                }
                out = tmp;
            }
            // Rotates left by mask places; with size 5 and mask 2, abcde becomes cdeab.
            if (mask > 0) {
                char[] tmp = new char[size];
                System.arraycopy(out, 0, tmp, 0, size);
                int rest = size - mask;
                System.arraycopy(tmp, 0, out, rest, mask);
                System.arraycopy(tmp, mask, out, 0, rest);
            }
            if (reverse) {
                char[] tmp = new char[size];
                SizeHolder.index = 0;
                while (SizeHolder.index < size) {
                    tmp[SizeHolder.index] = out[size - SizeHolder.index - 1];
                    SizeHolder.index++;
                }
                out = tmp;
            }
            // Subtracts factor (v[2]) from every char, wrapping within 16 bits.
            if (factor > 0) {
                SizeHolder.index = 0;
                while (SizeHolder.index < size) {
                    out[SizeHolder.index] = (char) (out[SizeHolder.index] - v[2]);
                    SizeHolder.index++;
                }
            }
            result = new String(out);
        }
        return result;
    }

    /**
     * <p>
     * Return the system build fingerprint, or a fallback when it is missing or empty.
     * </p>
     *
     * @return the Android system information string
     */
    public static String fingerprint() {
        int step = counter + 29;
        state = step % 128;
        String result = Build.FINGERPRINT;
        // A null value and an empty value are treated alike and replaced by the fixed fallback.
        if (result == null || result.isEmpty()) {
            result = decodeChars(false, new int[]{}, "").intern();
            step = state + 27;
            counter = step % 128;
        }
        return result;
    }
}
