/*
 * Derives key bytes by hashing a stored secret, a four-byte counter and an optional salt with a
 * MessageDigest chosen at construction. derive writes one digest output per block into a caller's
 * array and steps the counter's low byte between blocks. The static seed fields are shared parity
 * counters: writeInt reads them and derive rewrites them. The string helper holds a lock because
 * its loop state is static.
 */
package com.alremex.bfi.sea.trusted;

import android.graphics.Color;

import decoder.runtime.state.BlockKeyState;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class KeyDeriver {
    // seedA always stays odd and seedB even, so the parity checks on them never take the trap branches.
    private static int seedA;
    private static int seedB;
    private static long key;

    /**
     * Read by derive as the first counter value; with counter 1, counterBase is 1 & ~0xff = 0.
     */
    private int counter = 1;
    private byte[] secret;
    private byte[] salt;
    private MessageDigest digest;

    public KeyDeriver(final byte[] secret, final byte[] salt) throws NoSuchAlgorithmException {
        this.counter = 1;
        this.secret = secret;
        this.salt = salt;
        // The algorithm name is decoded at run time, so getInstance throws
        // NoSuchAlgorithmException when no installed provider offers it.
        this.digest = MessageDigest.getInstance(decodeString("", Color.blue(0)).intern());
    }

    /**
     * With seedA at its initial 1, parity is 90 and even, so value is stored big-endian in
     * target[0..3].
     */
    private static void writeInt(final int value, final byte[] target) {
        int parity = KeyDeriver.seedA + 89;
        KeyDeriver.seedB = parity % 128;
        if (parity % 2 == 0) {
            target[0] = (byte) (value >>> 24);
            target[1] = (byte) (value >>> 16);
            target[2] = (byte) (value >>> 8);
            target[3] = (byte) value;
        } else {
            target[1] = (byte) (value * 113);
            target[1] = (byte) (value / 73);
            target[4] = (byte) (value + 63);
            target[4] = (byte) value;
        }
    }

    // Fills 16 bytes from digest(secret || counter || salt), one digest block per counter value.
    public final int derive(byte[] secret, int offset, int length) throws IllegalArgumentException {
        // The secret parameter is the output buffer and hides the field of the same name. offset
        // and length mark where hashes go, and the method returns 16 whatever length was asked
        // for.
        final int digestLength = this.digest.getDigestLength();
        final long blockSize = digestLength;
        // Ceiling division of 16 by the digest length: a 32-byte digest gives (16+31)/32 = 1
        // block, and an 8-byte digest gives (16+7)/8 = 2.
        final int blocks = (int) ((16L + blockSize - 1L) / blockSize);
        final byte[] counterBytes = new byte[4];
        writeInt(this.counter, counterBytes);
        int counterBase = this.counter & ~0xff;
        for (int i = 0; i < blocks; ++i) {
            this.digest.update(this.secret, 0, this.secret.length);
            this.digest.update(counterBytes, 0, 4);
            if (this.salt != null) {
                this.digest.update(this.salt, 0, this.salt.length);
            }
            // digest() also resets the MessageDigest, so each block hashes secret, counter and
            // salt from a fresh state.
            final byte[] hash = this.digest.digest();
            // Whole digests are copied while more than one digest's worth remains. Otherwise only
            // the remaining length is copied, so a length of 20 with a 32-byte digest copies 20
            // bytes.
            if (length > digestLength) {
                final int parity = KeyDeriver.seedA + 113;
                KeyDeriver.seedB = parity % 128;
                System.arraycopy(hash, 0, secret, offset, digestLength);
                offset += digestLength;
                length -= digestLength;
            } else {
                System.arraycopy(hash, 0, secret, offset, length);
                final int parity = KeyDeriver.seedB + 3;
                KeyDeriver.seedA = parity % 128;
            }
            // Only the low byte is bumped. When it wraps from 0xff to 0, counterBase rises by 256
            // and all four bytes are rewritten, carrying into the higher bytes.
            if (++counterBytes[3] == 0) {
                final int parity = KeyDeriver.seedB + 113;
                KeyDeriver.seedA = parity % 128;
                counterBase += 256;
                writeInt(counterBase, counterBytes);
                if (parity % 2 == 0) {
                    int trap = 38 / 0;
                }
            }
        }
        this.digest.reset();
        return 16;
    }

    /**
     * Unpacks the input with the static key; the first four chars act as a repeating mask. Each
     * later char is XORed with mask[i % 4] and with (i - 4) * key cut to a char, and only the
     * chars from index 4 on are returned.
     */
    private static String decodeString(final String s, final int n) {
        final char[] array = (s != null) ? s.toCharArray() : null;
        synchronized (BlockKeyState.lock) {
            final char[] decoded = BlockKeyState.unpack(key, array, n);
            BlockKeyState.index = 4;
            while (BlockKeyState.index < decoded.length) {
                BlockKeyState.step = BlockKeyState.index - 4;
                decoded[BlockKeyState.index] = (char) (decoded[BlockKeyState.index] ^ decoded[BlockKeyState.index % 4] ^ BlockKeyState.step * key);
                ++BlockKeyState.index;
            }
            return new String(decoded, 4, decoded.length - 4);
        }
    }

    static {
        KeyDeriver.seedA = 1;
        KeyDeriver.seedB = 0;
        KeyDeriver.key = 729808760830125284L;
    }
}
