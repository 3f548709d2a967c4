/*
 * buildTypeWarning decodes two strings with decodeString and, if they differ, posts a Runnable to
 * the main looper that deciphers a message and shows it as a toast. decodeString rebuilds a string
 * from a seed char plus successive masked table entries, using MarkerHolder's fields as shared
 * cursors under its lock. The Runnable's decipher unmixes char pairs over sixteen rounds with four
 * char keys, under LengthHolder's lock. The static block runs initStatics, so the tables and
 * biases are set before any decode.
 */
package com.ta.android.monitoring;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.Toast;

import app.crypto.LengthHolder;
import app.crypto.MarkerHolder;

public class Utils {
    private static int baseIndex;
    private static byte[] byteTable;
    private static int offsetBias;
    private static int phase;
    private static int phaseB;
    private static int charBase;
    private static short[] shortTable;

    static {
        // The framework calls discard their results. phase ends as (phaseB + 13) mod 128, which is
        // 13 while phaseB is still 0.
        phase = 1;
        initStatics();
        ViewConfiguration.getKeyRepeatTimeout();
        ViewConfiguration.getMaximumFlingVelocity();
        ExpandableListView.getPackedPositionForGroup(0);
        Color.alpha(0);
        ViewConfiguration.getTapTimeout();
        int i = phaseB + 13;
        phase = i % 128;
        if ((i % 2 == 0 ? ']' : 'W') != 'W') {
            int unused = 4 / 0;
        }
    }

    // Shows a toast on the main thread when the two decoded values differ.
    public static void buildTypeWarning(final Context appContext) {
        int i = phase + 49;
        phaseB = i % 128;
        int parity = i % 2;
        byte xorMask = (byte) ((-7) - View.MeasureSpec.makeMeasureSpec(0, 0));
        int firstCharSeed = (-138869820) - TextUtils.lastIndexOf("", '0', 0);
        float complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f);
        float minVolume = AudioTrack.getMinVolume();
        // Each argument pairs a framework call on zero or empty input with a constant. Both
        // strings come from the same routine and are interned, and the warning is posted only when
        // they differ.
        if (!decodeString(xorMask, firstCharSeed, (short) (complexToFraction > 0.0f ? 1 : (complexToFraction == 0.0f ? 0 : -1)), ((minVolume > 0.0f ? 1 : (minVolume == 0.0f ? 0 : -1)) - 9), (TextUtils.getTrimmedLength("") - 861563682)).intern().equals(decodeString((byte) ((-7) - (ViewConfiguration.getLongPressTimeout() >> 16)), (View.MeasureSpec.getSize(0) - 138869819), (short) (ViewConfiguration.getKeyRepeatTimeout() >> 16), (TextUtils.lastIndexOf("", '0', 0) - 8), ((-861563682) - TextUtils.getOffsetBefore("", 0))).intern())) {
            // A toast needs a thread with a looper, so posting to the main looper lets this method
            // be called from any thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                // Four char keys: A and B mix into the second char of each pair, and C and D into
                // the first. The phase fields below shadow the outer class's counters.
                private static char keyA = 21964;
                private static char keyB = 61007;
                private static int phaseB = 0;
                private static int phase = 1;
                private static char keyC = 3544;
                private static char keyD = 13110;

                // Reads the text two chars at a time, so its length must be even. The first count
                // chars of the unmixed output are returned.
                private static String decipher(String text, int count) {
                    char[] chars = (char[]) (text != null ? text.toCharArray() : text);
                    String result;
                    synchronized (LengthHolder.lock) {
                        char[] out = new char[chars.length];
                        LengthHolder.length = 0;
                        char[] pair = new char[2];
                        while (LengthHolder.length < chars.length) {
                            pair[0] = chars[LengthHolder.length];
                            pair[1] = chars[LengthHolder.length + 1];
                            int sum = 58224;
                            for (int round = 0; round < 16; round++) {
                                // Each round updates the second char from the first, then the
                                // first from the updated second. sum starts at 58224 and drops by
                                // 40503 per round, and char assignments wrap modulo 65536.
                                pair[1] -= pair[0] + sum ^ (pair[0] << 4) + keyA ^ (pair[0] >>> 5) + keyB;
                                pair[0] -= pair[1] + sum ^ (pair[1] << 4) + keyD ^ (pair[1] >>> 5) + keyC;
                                sum -= 40503;
                            }
                            out[LengthHolder.length] = pair[0];
                            out[LengthHolder.length + 1] = pair[1];
                            LengthHolder.length += 2;
                        }
                        result = new String(out, 0, count);
                    }
                    return result;
                }

                @Override
                public final void run() {
                    // With phase starting at 1, i is 34, so nextPhase is 0 and the first branch is
                    // taken. Color.blue(0) adds 0, so the toast asks for 46 chars; duration 1 is
                    // Toast.LENGTH_LONG.
                    int i = phase + 33;
                    phaseB = i % 128;
                    int nextPhase = i % 2;
                    Context ctx;
                    int arg = 0;
                    if ((nextPhase != 0 ? 29 : 0) != 29) {
                        ctx = appContext;
                        arg = Color.blue(0) + 46;
                    } else {
                        ctx = appContext;
                        arg = 125 - Color.blue(0);
                    }
                    int textLength = arg;
                    Toast.makeText(ctx, decipher("", textLength).intern(), 1).show();
                    int step = phaseB + 23;
                    phase = step % 128;
                    if (step % 2 == 0) {
                        int unused = ((Object[]) null).length;
                    }
                }
            });
        }
        int phaseC = phase + 19;
        phaseB = phaseC % 128;
        int phaseD = phaseC % 2;
    }
    
    /**
     * A non-null byteTable makes decodeString take its byte branch. offsetBias is added to the
     * length seed, baseIndex to the table index and charBase to the first-char seed.
     */
    static void initStatics(){
        byteTable = new byte[0];
        offsetBias = 8;
        charBase = 138869933;
        baseIndex = 861563682;
    }

    // Each character is the previous one plus a masked table entry.
    private static String decodeString(byte xorMask, int firstCharSeed, short addend, int lengthSeed, int tableIndex) {
        String result;
        synchronized (MarkerHolder.lock) {
            StringBuilder builder = new StringBuilder();
            // A rawLength of -1 means the length is stored in the table: it is read at tableIndex
            // + baseIndex plus offsetBias, and the cursor then starts one entry further on. Any
            // other rawLength is the length itself, so lengthSeed -3 gives 5 chars; zero or less
            // yields an empty string.
            int rawLength = lengthSeed + offsetBias;
            int lengthFlag = rawLength == -1 ? '\f' : '\b';
            int length = rawLength;
            if ((lengthFlag != '\f' ? 0 : (char) 1) != 0) {
                length = byteTable != null ? (byte) (byteTable[tableIndex + baseIndex] + offsetBias) : (short) (shortTable[baseIndex + tableIndex] + offsetBias);
            }
            if (length > 0) {
                short nextShort;
                // The cursor starts at the last entry and moves backward, one entry for each char
                // after the first.
                MarkerHolder.second = (tableIndex + length) - 2;
                MarkerHolder.second += baseIndex + (((char) lengthFlag) != '\f' ? 0 : 1);

                // The first char comes only from the seed, charBase + firstCharSeed, cut to 16
                // bits. RequestInterceptorUtils.decode uses the same MarkerHolder fields, so both
                // run under its lock.
                MarkerHolder.firstChar = (char) (charBase + firstCharSeed);
				MarkerHolder.secondChar = MarkerHolder.firstChar;
                builder.append(MarkerHolder.firstChar);
                MarkerHolder.first = 1;
                while (MarkerHolder.first < length) {
                    byte[] bytes = byteTable;
                    if ((bytes != null ? 18 : 6) != 18) {
                        short[] shorts = shortTable;
                        int prevIdx = MarkerHolder.second;
                        MarkerHolder.second--;
                        nextShort = shorts[prevIdx];
                        MarkerHolder.firstChar = (char) (MarkerHolder.secondChar + ((short) (nextShort + addend) ^ xorMask));
                    } else {
                        int prevIdx = MarkerHolder.second;
                        MarkerHolder.second--;
                        nextShort = bytes[prevIdx];
                        // The entry plus addend is cut to a byte before the XOR, so with a byte
                        // mask the delta added to the previous char stays within -128 to 127.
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
}
