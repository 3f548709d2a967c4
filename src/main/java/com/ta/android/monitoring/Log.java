/*
 * Keeps a character table, a shift and two flags set by initStatics, a trace method that only
 * steps a static counter, and a private decode routine that maps codes through the table. decode
 * reads its input from the end and holds OffsetHolder's lock, because it uses that class's start
 * and end fields as its loop cursor and bound.
 */
package com.ta.android.monitoring;

import android.view.ViewConfiguration;

import app.crypto.OffsetHolder;

import java.io.UnsupportedEncodingException;

public class Log {

    private static int nextIndex = 1;
    private static boolean useChars;
    private static boolean useBytes;
    private static int shift;
    private static char[] table;
    static {
        // initStatics must run before anything reads the table or flags. counter is declared below
        // without an initializer, so it keeps the value set here: (1 + 17) mod 128 = 18.
        initStatics();
        ViewConfiguration.getFadingEdgeLength();
        int i = nextIndex + 17;
        counter = i % 128;
        int parity = i % 2;
    }

    private static int counter;

    /**
     * Both arguments are ignored. Each call sets nextIndex to (counter + 95) mod 128, which is 113
     * while counter is 18.
     */
    public static void trace(String tag, String ignored) {
        int tempIndex = counter + 95;
        nextIndex = tempIndex % 128;
        if (tempIndex % 2 == 0) {
            int unused = 19 / 0;
        }
    }

    // Maps each input code, read from the end, through the character table.
    private static String decode(String str, int n, int[] p, String byteStr) throws UnsupportedEncodingException {
        synchronized (OffsetHolder.lock) {
            char[] chs = table;
            int i = shift;
            // The flags are checked in this order, so with both true the byte path wins and str
            // and p go unused. ISO-8859-1 gives exactly one byte per char.
            if (useBytes) {
                byte[] bytes = byteStr != null ? byteStr.getBytes("ISO-8859-1") : null;
                char[] chs2 = new char[OffsetHolder.end = bytes.length];
                for (OffsetHolder.start = 0; OffsetHolder.start < OffsetHolder.end; OffsetHolder.start++) {
                    int j = bytes[OffsetHolder.end - 1 - OffsetHolder.start];
                    // Output position start takes the code from the mirrored input position, so
                    // the result comes out reversed. The byte path adds n to the code, while the
                    // other two paths subtract it.
                    chs2[OffsetHolder.start] = (char) (chs[j + n] - i);
                }
                return new String(chs2);
            }
            if (useChars) {
                char[] chs2 = str != null ? str.toCharArray() : null;
                char[] chs3 = new char[OffsetHolder.end = chs2.length];
                for (OffsetHolder.start = 0; OffsetHolder.start < OffsetHolder.end; OffsetHolder.start++) {
                    int j = chs2[OffsetHolder.end - 1 - OffsetHolder.start];
                    chs3[OffsetHolder.start] = (char) (chs[j - n] - i);
                }
                return new String(chs3);
            }
            char[] chs3 = new char[OffsetHolder.end = p.length];
            for (OffsetHolder.start = 0; OffsetHolder.start < OffsetHolder.end; OffsetHolder.start++) {
                int j = p[OffsetHolder.end - 1 - OffsetHolder.start];
                chs3[OffsetHolder.start] = (char) (chs[j - n] - i);
            }
            return new String(chs3);
        }
    }
    static void initStatics(){
        useBytes = true;
        table = new char[]{219, 200};
        useChars = true;
        shift = 135;
    }
}
