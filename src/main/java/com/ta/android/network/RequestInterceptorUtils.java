/*
 * Supplies request header names and values, decoded once at class load, and helpers that make hex
 * span and trace ids. The static block runs initStatics first, then fills each constant through
 * decode or decipher. decode rebuilds a string from a seed char and table deltas under
 * MarkerHolder's lock; decipher XORs each char with the key and its index times a multiplier under
 * IndexHolder's lock. generateSpanId and generateTraceId turn random bytes into lowercase hex
 * through bytesToHex, which indexes HEX_ARRAY. The static block and the three public helpers step
 * phase and phaseNext modulo 128, which changes none of their results.
 */
package com.ta.android.network;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import app.crypto.IndexHolder;
import app.crypto.MarkerHolder;

import java.sql.Timestamp;
import java.util.Random;

public class RequestInterceptorUtils {
    public static final byte ANDROID_V1 = (byte) 2;
    public static final byte ANDROID_V2 = (byte) 5;
    private static long xorKey;
    private static int charOffset;
    private static int baseIndex;
    private static int phaseNext;
    private static short[] shortTable;
    private static byte[] byteTable;
    private static int tableOffset;
    public static final String TIMESTAMP;
    public static final String HANDSHAKE_VALUE;
    public static final String HANDSHAKE;
    public static final String APPIDENT_VALUE;
    public static final String APPIDENT;
    public static final String SEED_VALUE;
    public static final String SEED;
    public static final String CIPHER_SUITE_VALUE;
    public static final String CIPHER_SUITE;
    public static final String ENCRYPTIONSCHEME_ID_VALUE;
    public static final String ENCRYPTIONSCHEME_ID;
    public static final String ENCRYPTIONSCHEME_VALUE;
    public static final String ENCRYPTIONSCHEME;
    public static final String CACHE_CONTROL_VALUE;
    public static final String CACHE_CONTROL;
    public static final String ACCEPT_ENCODING_VALUE;
    public static final String ACCEPT_ENCODING;
    public static final String ACCEPT_VALUE;
    public static final String ACCEPT;
    public static final String SPAN_ID;
    public static final String TRACE_ID;
    public static final char[] HEX_ARRAY;
    public static final String TIMESTAMP_VALUE;
    private static int phase;

    // Header names and values are decoded once when the class loads.
    static {
        // initStatics must come first because decode and decipher read the key, table and offsets
        // it sets. Each constant is then computed once, in textual order.
        phase = 1;
        initStatics();
        TIMESTAMP = decipher("", 53478 - TextUtils.lastIndexOf("", '0', 0)).intern();
        HANDSHAKE_VALUE = "";
        byte handshakeMask = (byte) View.resolveSize(0, 0);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // The first-char seed adds the sign of elapsedRealtime (-1, 0 or 1) to the constant. The
        // other arguments fold framework calls on zero input into constants.
        HANDSHAKE = decode(handshakeMask, (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 179632156,
                (short) View.MeasureSpec.getMode(0), View.MeasureSpec.getSize(0) - 12,
                ImageFormat.getBitsPerPixel(0) - 2019766599).intern();
        APPIDENT_VALUE = "";
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        APPIDENT = decode((byte) (1
                - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)),
                179632158 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1), (short) View.resolveSize(0, 0),
                (ViewConfiguration.getDoubleTapTimeout() >> 16) - 20, TextUtils.lastIndexOf("", '0') - 2019766581)
                .intern();
        SEED_VALUE = "";
        byte seedMask = (byte) TextUtils.getOffsetBefore("", 0);
        int seedFirstChar = 179632157 - KeyEvent.keyCodeFromString("");
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        SEED = decode(seedMask, seedFirstChar,
                (short) (-1 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)),
                -18 - ImageFormat.getBitsPerPixel(0), (ViewConfiguration.getFadingEdgeLength() >> 16) - 2019766572)
                .intern();
        CIPHER_SUITE_VALUE = "";
        CIPHER_SUITE = decipher("", 14431 - Color.green(0)).intern();
        ENCRYPTIONSCHEME_ID_VALUE = "";
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        ENCRYPTIONSCHEME_ID = decipher("",
                9588 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)).intern();
        ENCRYPTIONSCHEME_VALUE = "";
        ENCRYPTIONSCHEME = decipher("", Color.rgb(0, 0, 0) + 16808757).intern();
        CACHE_CONTROL_VALUE = decipher("", 42557 - (KeyEvent.getMaxKeyCode() >> 16)).intern();
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        byte cacheControlMask = (byte) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
        int cacheControlFirstChar = 179632140 - (ViewConfiguration.getWindowTouchSlop() >> 8);
        long currentThreadTimeMillis1 = SystemClock.currentThreadTimeMillis();
        CACHE_CONTROL = decode(cacheControlMask, cacheControlFirstChar,
                (short) ((currentThreadTimeMillis1 < -1L ? -1 : currentThreadTimeMillis1 == -1L ? 0 : 1) - 1),
                -19 - TextUtils.lastIndexOf("", '0', 0, 0), ImageFormat.getBitsPerPixel(0) - 2019766558).intern();
        ACCEPT_ENCODING_VALUE = decode((byte) (AndroidCharacter.getMirror('0') - 48),
                179632158 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                (short) (ViewConfiguration.getTouchSlop() >> 8), (ViewConfiguration.getFadingEdgeLength() >> 16) - 26,
                TextUtils.indexOf("", "") - 2019766547).intern();
        ACCEPT_ENCODING = decipher("", 61057 - (ViewConfiguration.getScrollDefaultDelay() >> 16)).intern();
        byte acceptMask = (byte) View.combineMeasuredStates(0, 0);
        int acceptFirstChar = Color.rgb(0, 0, 0) + 196409386;
        long packedPositionForChild1 = ExpandableListView.getPackedPositionForChild(0, 0);
        float maxVolume = AudioTrack.getMaxVolume();
        ACCEPT_VALUE = decode(acceptMask, acceptFirstChar,
                (short) ((packedPositionForChild1 < 0L ? -1 : packedPositionForChild1 == 0L ? 0 : 1) + 1),
                -14 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), Color.alpha(0) - 2019766543).intern();
        ACCEPT = decipher("", (ViewConfiguration.getFadingEdgeLength() >> 16) + 26249).intern();
        SPAN_ID = decipher("", 27191 - TextUtils.getOffsetAfter("", 0)).intern();
        TRACE_ID = decipher("", TextUtils.indexOf("", "") + 58337).intern();
        float minVolume = AudioTrack.getMinVolume();
        // bytesToHex indexes this array with values 0 to 15, so it must hold at least 16 chars and
        // be set before any id is made.
        HEX_ARRAY = decipher("",
                (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 31489).intern().toCharArray();
        // Formatted once from the clock at class load, so every reader sees the load time, not the
        // time of a request. Timestamp.toString uses the yyyy-mm-dd hh:mm:ss.fffffffff form.
        TIMESTAMP_VALUE = new Timestamp(System.currentTimeMillis()).toString();
        // phase ends as (phaseNext + 19) mod 128, which is 19 while phaseNext is still 0.
        int step = phaseNext + 19;
        phase = step % 128;
        int parity = step % 2;
    }

    // Each character is the previous one plus a masked table entry.
    private static String decode(byte xorMask, int firstCharSeed, short addend, int lengthSeed, int tableIndex) {
        String result;
        synchronized (MarkerHolder.lock) {
            StringBuilder builder = new StringBuilder();
            // Here baseIndex biases the length and tableOffset the table index, the reverse of the
            // names in Utils.decodeString. A rawLength of -1 means the length is read from the
            // table and the cursor starts one entry further on. Otherwise rawLength is the length:
            // HANDSHAKE's lengthSeed of -12 gives 19 chars.
            int rawLength = lengthSeed + baseIndex;
            int lengthFlag = rawLength == -1 ? '\f' : '\b';
            int length = rawLength;
            if ((lengthFlag != '\f' ? 0 : '\n') != 0) {
                length = byteTable != null ? (byte) (byteTable[tableIndex + tableOffset] + baseIndex) : (short) (shortTable[tableOffset + tableIndex] + baseIndex);
            }
            if (length > 0) {
                short nextShort;
                // The cursor starts at the last entry and walks backward once per char after the
                // first; a length of zero or less gives an empty string.
                MarkerHolder.second = ((tableIndex + length) - 2) + tableOffset;
                MarkerHolder.second += (lengthFlag != '\f' ? 0 : 1);


                // The first char is charOffset + firstCharSeed, cut to 16 bits. Each later char
                // adds (entry + addend) ^ xorMask to the previous one, with the entry cut to a
                // byte or short to match the table in use.
                MarkerHolder.firstChar = (char) (charOffset + firstCharSeed);
                MarkerHolder.secondChar = MarkerHolder.firstChar;
                builder.append(MarkerHolder.firstChar);
                MarkerHolder.first = 1;
                while (MarkerHolder.first < length) {
                    byte[] bytes = byteTable;
                    if (!(bytes != null)) {
                        short[] shorts = shortTable;
                        int prevIdx = MarkerHolder.second;
                        MarkerHolder.second--;
                        nextShort = shorts[prevIdx];
                        MarkerHolder.firstChar = (char) (MarkerHolder.secondChar + ((short) (nextShort + addend) ^ xorMask));
                    } else {
                        int prevIdx = MarkerHolder.second;
                        MarkerHolder.second--;
                        nextShort = bytes[prevIdx];
                        MarkerHolder.firstChar = (char) (MarkerHolder.secondChar + ((byte) (nextShort + addend) ^ xorMask));
                    }

                    builder.append(MarkerHolder.firstChar);
                    MarkerHolder.secondChar = MarkerHolder.firstChar;
                    MarkerHolder.first++;
                }
            }
            result = builder.toString();
        }
        return result;
    }

    public static String bytesToHex(byte[] bytes) {
        int step = phase + 37;
        phaseNext = step % 128;
        int parity = step % 2;
        // Each byte yields two hex chars, so the output is twice the input length; an empty array
        // gives an empty string.
        char[] hexChars = new char[(bytes.length << 1)];
        int nextStep = phase + 121;
        phaseNext = nextStep % 128;
        int nextParity = nextStep % 2;
        int index = 0;
        while ((index < bytes.length ? '=' : ',') == '=') {
            int loopStep = phaseNext + 57;
            phase = loopStep % 128;
            int loopParity = loopStep % 2;
            // Masking with 255 maps a negative byte into 0 to 255, so -1 becomes 255 and gives
            // HEX_ARRAY[15] twice. The high nibble is written first.
            int value = bytes[index] & 255;
            int charIndex = index << 1;
            hexChars[charIndex] = HEX_ARRAY[value >>> 4];
            hexChars[charIndex + 1] = HEX_ARRAY[value & 15];
            index++;
        }
        // Lowercasing after assembly turns any upper-case letters from HEX_ARRAY into lower case.
        return new String(hexChars).toLowerCase();
    }

    public static String generateSpanId(String current, String fallback) {
        String spanId;
        int step = phaseNext + 55;
		phase = step % 128;
        int parity = step % 2;
        // A null current returns fallback unchanged. A non-null current is replaced by a new id
        // made from 8 random bytes, giving 16 hex chars.
        if ((current == null ? '_' : '=') != '=') {
            int nextStep = phaseNext + 101;

			phase = nextStep % 128;
            int nextParity = nextStep % 2;
            spanId = fallback;
        } else {
            Random random = new Random();
            byte[] randomBytes = new byte[8];
            random.nextBytes(randomBytes);
            spanId = bytesToHex(randomBytes);
        }
        return spanId;
    }

    public static String generateTraceId(String current, byte b) {
        String traceId;
        int step = phaseNext + 5;

        phase = step % 128;
        int parity = step % 2;
        // A null current gets a new 8-byte id; a non-null one is returned as is.
        if ((current == null ? '3' : 27) == '3') {
            Random random = new Random();
            byte[] randomBytes = new byte[7];
            random.nextBytes(randomBytes);
            // b becomes byte 0, six of the random bytes fill positions 1 to 6, and byte 7 stays 0.
            // With b = 2, the id is "02", then twelve random hex chars, then "00".
            byte[] idBytes = new byte[8];
            idBytes[0] = b;
            System.arraycopy(randomBytes, 0, idBytes, 1, 6);
            traceId = bytesToHex(idBytes);
            int nextStep = phase + 89;

			phaseNext = nextStep % 128;
            int nextParity = nextStep % 2;
        } else {
            traceId = current;
        }
        return traceId;
    }

    /**
     * Output char i is input char i XOR (i × multiplier) XOR the low 32 bits of xorKey, kept to 16
     * bits. With multiplier 3, char 2 is XORed with 6 and the key. IndexHolder's fields hold the
     * shared index and multiplier, hence the lock.
     */
    private static String decipher(String text, int multiplier) {
        char[] chars = text != null ? text.toCharArray() : null;
        String result;
        synchronized (IndexHolder.lock) {
            IndexHolder.high = multiplier;
            char[] out = new char[chars.length];
            IndexHolder.low = 0;
            while (IndexHolder.low < chars.length) {
                out[IndexHolder.low] = (char) (((int) xorKey) ^ (((int) chars[IndexHolder.low]) ^ (IndexHolder.low * IndexHolder.high)));
                IndexHolder.low++;
            }
            result = new String(out);
        }
        return result;
    }

    /**
     * A non-null byteTable makes decode read bytes. decipher uses only the low 32 bits of xorKey
     * through its int cast, and charOffset is added to every first-char seed.
     */
    static void initStatics() {
        xorKey = 6404276348309309189L;
        byteTable = new byte[0];
        baseIndex = 31;
        charOffset = -179632073;
        tableOffset = 2019766600;
    }
}
