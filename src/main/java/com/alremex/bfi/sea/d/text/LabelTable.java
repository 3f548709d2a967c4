package com.alremex.bfi.sea.d.text;

import android.view.View;

public final class LabelTable {
    private static int branchSeed = 1;
    private static int branchState;
    private static int[] table = new int[] {};

    public static String label() {
        // integrity counter; the branch below is never taken
        int seed = branchSeed + 5;
        branchState = seed % 128;
        int seedParity = seed % 2;
        String labelAsString = decode(new int[] {},
                View.MeasureSpec.getSize(0) + 7).intern();
        int next = branchSeed + 93;
        branchState = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 0) {
            try {
                int never = 49 / 0;
                return labelAsString;
            } catch (Throwable e) {
                throw e;
            }
        }

        return labelAsString;
    }

    private static java.lang.String decode(final int[] encoded, final int length) {
        int[] tableClone =
                ((int[]) (table)).clone();
        int[] tableFirst, tableSecond = tableClone;
        tableFirst = encoded;
        char[] leftChars = new char[(int)4L];
        char[] rightChars = new char[(int)4L];
        char[] myChars = new char[(int)(2L * tableFirst.length)];

        synchronized (app.crypto.strings.
                CipherTables.lock) {
            for (app.crypto.CipherTables.round = 0;
                 app.crypto.CipherTables.round < tableFirst.length; ) {
                leftChars[0] = (char)(tableFirst[app.crypto.CipherTables.round] >>
                        16);
                leftChars[1] = (char)tableFirst[app.crypto.CipherTables.round];
                leftChars[2] =
                        (char)(tableFirst[app.crypto.CipherTables.round + 1] >>
                                16);
                leftChars[3] = (char)tableFirst[app.crypto.CipherTables.round +
                        1];
                app.crypto.CipherTables.second = leftChars[0] << 16;
                app.crypto.CipherTables.second += leftChars[1];
                app.crypto.CipherTables.third = leftChars[2] << 16;
                app.crypto.CipherTables.third += leftChars[3];
                app.crypto.CipherTables.reverseArray(tableSecond);
                int wrap = 0;
                while (wrap < 16) {
                    app.crypto.CipherTables.second ^= tableSecond[wrap];
                    app.crypto.CipherTables.third ^= app.crypto.CipherTables.tableLookup(app.crypto.CipherTables.second);
                    wrap++;
                    final int store = app.crypto.CipherTables.second;
                    app.crypto.CipherTables.second =
                            app.crypto.CipherTables.third;
                    app.crypto.CipherTables.third = store;
                }
                final int store = app.crypto.CipherTables.second;
                app.crypto.CipherTables.second = app.crypto.CipherTables.third;
                app.crypto.CipherTables.third = store;
                app.crypto.CipherTables.third ^= tableSecond[16];
                app.crypto.CipherTables.second ^= tableSecond[17];
                int thirdValue = app.crypto.CipherTables.third;
                rightChars[0] = (char)(app.crypto.CipherTables.second >>> 16);
                rightChars[1] = (char)app.crypto.CipherTables.second;
                rightChars[2] = (char)(app.crypto.CipherTables.third >>> 16);
                rightChars[3] = (char)app.crypto.CipherTables.third;
                app.crypto.CipherTables.reverseArray(tableSecond);
                myChars[app.crypto.CipherTables.round << 1] = rightChars[0];
                myChars[(app.crypto.CipherTables.round << 1) + 1] =
                        rightChars[1];
                myChars[(app.crypto.CipherTables.round << 1) + 2] =
                        rightChars[2];
                myChars[(app.crypto.CipherTables.round << 1) + 3] =
                        rightChars[3];
                app.crypto.CipherTables.round += 2;
            }
            return new java.lang.String(myChars, 0, length);
        }

    }
}
