/*
 * Reports whether the screen is on as one of two fixed strings. describe starts from the default
 * string and looks up the PowerManager through the context, using a service name from unscramble.
 * It swaps in the second string only when that service exists and isScreenOn returns true.
 * unscramble reads slices of table under the shared CounterHolder.lock.
 */
package com.ta.android.business.trc.codec;

import android.content.Context;
import android.graphics.Color;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import app.crypto.CounterHolder;

/**
 * <p>
 * Simple checker for the screen state.
 * </p>
 */
public final class ScreenStateChecker extends DigestBase {

    /**
     * counter and state only track steps through describe and do not choose which string is
     * returned.
     */
    private static int counter;
    private static int state = 1;
    private static char[] table = {};
    private static long key = -7947018800391770086L;
    /**
     * Used on every describe call for the system service lookup, so it must stay valid for the
     * checker's lifetime.
     */
    private final Context context;

    public ScreenStateChecker(final Context context) {
        this.context = context;
    }

    /**
     * Decodes an obfuscated string from the table.
     */
    private static String unscramble(int size, int offset, char v) {
        String result;
        synchronized (CounterHolder.lock) {
            char[] chars = new char[size];
            CounterHolder.count = 0;
            while (CounterHolder.count < size) {
                // Each table char is XORed with index times this class's key and with v; offset
                // plus size must stay within table.
                chars[CounterHolder.count] = (char) (table[CounterHolder.count + offset] ^ CounterHolder.count * key ^ v);
                CounterHolder.count++;
            }
            result = new String(chars);
        }
        return result;
    }

    /**
     * <p>
     * Describe the screen state by the PowerManager.
     * </p>
     *
     * @return a screen state string
     */
    public final String describe() {
        int step = state + 13;
        counter = step % 128;
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        String screenState = unscramble(Long.compare(packedPositionForChild, 0L) + 6,
                ViewConfiguration.getMaximumDrawingCacheSize() >> 24, (char) (Gravity.getAbsoluteGravity(0, 0) + 52262))
                .intern();
        // If the service lookup yields null, the default string is kept and isScreenOn is never
        // called.
        final PowerManager powerManager = (PowerManager) context.getSystemService(unscramble((ViewConfiguration.getTouchSlop()
                >> 8) + 5, 4 - ExpandableListView.getPackedPositionChild(0L),
                (char) (30844 - TextUtils.indexOf("", '0', 0, 0))).intern());

        if (powerManager != null) {
            step = counter + 9;
            state = step % 128;
            // Only this branch replaces the default; with the screen off the initial string is
            // returned unchanged.
            if (powerManager.isScreenOn()) {
                screenState = unscramble(-16777212 - Color.rgb(0, 0, 0), 10 - Color.red(0),
                        (char) (TextUtils.lastIndexOf("", '0', 0) + 1)).intern();
                step = state + 107;
                counter = step % 128;
            }
        }
        step = counter + 95;
        state = step % 128;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return screenState;
    }
}
