/*
 * Holds one session's request queue and network client. submit adds a batch of requests to the
 * queue, getRecords hands out that same queue object, and clear empties it; the client is stored
 * by setClient and read by getClient. Every public method also advances two static counters that
 * all instances share, so calls on any instance shift the parity checks of the others. A private
 * routine rebuilds strings from a static char table.
 */
package com.ta.android.network;

import app.crypto.SizeHolder;
import com.alremex.bfi.wta.protocol.common.SdkRequest;
import com.alremex.bfi.wta.protocol.network.RequestQueue;
import com.alremex.bfi.wta.protocol.network.TaNetworkClient;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class NetworkSession {

    // Counters driving the opaque parity checks; some parities deliberately throw.
    private static int secondaryCounter;
    /**
     * Null until setClient runs; getClient hands back whatever was stored, null included.
     */
    private TaNetworkClient client;
    private RequestQueue records;

    public NetworkSession() {
        // The queue is created once per session, and getRecords returns this same object rather
        // than a copy, so callers that change it change the session's queue.
        this.records = new RequestQueue();
        // The instance is not kept, so only the work done in its constructor has any effect.
        new NetworkInitializer();
    }

    public final void submit(List<? extends SdkRequest> list) {
        int i = primaryCounter + 81;
        secondaryCounter = i % 128;
        boolean z = i % 2 != 0;
        this.records.addRequests(list);
        if (z) {
            int trap = 45 / 0;
        }
        int i2 = secondaryCounter + 101;
        primaryCounter = i2 % 128;
        if (i2 % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    public final RequestQueue getRecords() {
        int i = secondaryCounter + 37;
        primaryCounter = i % 128;
        RequestQueue queue = this.records;
        int i2 = primaryCounter + 105;
        secondaryCounter = i2 % 128;
        if (i2 % 2 == 0) {
            return queue;
        }
        int trap = 73 / 0;
        return queue;
    }

    public final void clear() {
        int i = secondaryCounter + 1;
        primaryCounter = i % 128;
        boolean z = i % 2 == 0;
        this.records.clear();
        if (z) {
            int trap = 73 / 0;
        }
        int i2 = secondaryCounter + 5;
        primaryCounter = i2 % 128;
        if (i2 % 2 == 0) {
            ((NetworkSession) null).superHashCode();
        }
    }

    public final TaNetworkClient getClient() {
        int i = primaryCounter + 37;
        secondaryCounter = i % 128;
        TaNetworkClient taNetworkClient;
        if (i % 2 != 0) {
            taNetworkClient = this.client;
            ((NetworkSession) null).superHashCode();
        } else {
            taNetworkClient = this.client;
        }
        int i2 = primaryCounter + 3;
        secondaryCounter = i2 % 128;
        if (i2 % 2 == 0) {
            return taNetworkClient;
        }
        ((NetworkSession) null).superHashCode();
        return taNetworkClient;
    }

    public final void setClient(TaNetworkClient taNetworkClient) {
        int i = primaryCounter + 115;
        secondaryCounter = i % 128;
        this.client = taNetworkClient;
        int i2 = secondaryCounter + 103;
        primaryCounter = i2 % 128;
    }

    /**
     * Source table that decode slices by offset and length; initEncodedChars fills it while the
     * class is initialized.
     */
    private static char[] encodedChars;
    private static int primaryCounter = 1;

    static {
        initEncodedChars();
        // Static initializers run in textual order, so primaryCounter already holds 1 here and
        // secondaryCounter becomes (1 + 73) % 128 = 74.
        secondaryCounter = (primaryCounter + 73) % 128;
    }

    static void initEncodedChars() {
        encodedChars = new char[0];
    }

    /**
     * Returns Object's hash code, skipping any override.
     */
    private int superHashCode() {
        return super.hashCode();
    }

    // Decodes the slice of encodedChars described by params (offset, length, delta, rotation).
    private static String decode(final boolean reverse, final int[] params, final String input) throws UnsupportedEncodingException {
        // ISO-8859-1 maps each char below 256 to one byte of the same value; when input is given,
        // it must supply at least length bytes or the bit loop runs past its end.
        final byte[] bits = (input == null) ? null : input.getBytes("ISO-8859-1");
        // All loops below use the shared static SizeHolder.size as their index, so the whole
        // decode runs under SizeHolder.lock to keep concurrent calls from overwriting that
        // counter.
        synchronized (SizeHolder.lock) {
            final int offset = params[0];
            final int length = params[1];
            final int delta = params[2];
            final int rotation = params[3];
            char[] chars = new char[length];
            // offset and length must lie inside encodedChars, or arraycopy throws.
            System.arraycopy(NetworkSession.encodedChars, offset, chars, 0, length);
            if (bits != null) {
                final char[] decoded = new char[length];
                char previous = '\0';
                // Each output char is twice the table char plus its bit, minus the previous output
                // char: table chars 3 and 5 with bits 1 and 0 give 2*3+1-0 = 7, then 2*5-7 = 3.
                for (SizeHolder.size = 0; SizeHolder.size < length; ++SizeHolder.size) {
                    if (bits[SizeHolder.size] == 1) {
                        decoded[SizeHolder.size] = (char) ((chars[SizeHolder.size] << 1) + 1 - previous);
                    } else {
                        decoded[SizeHolder.size] = (char) ((chars[SizeHolder.size] << 1) - previous);
                    }
                    previous = decoded[SizeHolder.size];
                }
                chars = decoded;
            }
            // Rotates left by rotation places, which must not exceed length: with length 5 and
            // rotation 2, "abcde" becomes "cdeab".
            if (rotation > 0) {
                final char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
            }
            if (reverse) {
                final char[] reversed = new char[length];
                for (SizeHolder.size = 0; SizeHolder.size < length; ++SizeHolder.size) {
                    reversed[SizeHolder.size] = chars[length - SizeHolder.size - 1];
                }
                chars = reversed;
            }
            // Subtracts delta from every char after the rotation and the reversal, so the order of
            // these steps changes the result.
            if (delta > 0) {
                for (SizeHolder.size = 0; SizeHolder.size < length; ++SizeHolder.size) {
                    chars[SizeHolder.size] -= (char) params[2];
                }
            }
            return new String(chars);
        }
    }
}
