/*
 * Reports one of two fixed strings: the second when the app is built debuggable or USB debugging
 * is on in secure settings, the first otherwise. check computes both conditions before choosing,
 * so the settings lookup always runs. unscramble repeats DigestBase's generator but uses this
 * class's own key, salt and pad, and shares CharHolder.lock with it.
 */
package com.ta.android.business.trc.codec;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import app.crypto.CharHolder;

/**
 * <p>
 * Simple checker for debuggable and ADB settings.
 * </p>
 *
 */
public final class SecurityChecker extends DigestBase {

    /**
     * These three are XORed into every char this class's unscramble produces, and they are
     * separate from DigestBase's fields of the same names.
     */
    private static char pad = '\u66bc';
    private static int salt;
    private static long key;
    private static int state = 1;
    private static int counter;
    /**
     * Source of the application info and the content resolver; both checks read it on every call.
     */
    private final Context context;

    public SecurityChecker(final Context context) {
        this.context = context;
    }

    /**
     * Is application debuggable?
     */
    private boolean isDebuggable() {
        int step = state + 117;
        counter = step % 128;
        // Tests only the FLAG_DEBUGGABLE bit of the application flags, which reflects how the
        // installed package was built, not whether a debugger is attached.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return false;
        }
        step = state + 45;
        counter = step % 128;
        return true;
    }

    /**
     * USB debugging settings check.
     */
    private boolean isAdbEnabled() {
        int step = counter + 19;
        state = step % 128;
        ContentResolver contentResolver = context.getContentResolver();
        boolean adbEnabled = false;
        // Reads a secure-settings integer that defaults to 0 when the setting is absent; only the
        // value 1 counts as enabled, so any other value reads as disabled.
        if (Settings.Secure.getInt(contentResolver,
                unscramble(2049333752 - Color.rgb(0, 0, 0), "", (char) TextUtils.getTrimmedLength(""),
                "", "").intern(), 0) == 1) {
            step = counter + 119;
            state = step % 128;
            adbEnabled = true;
        }
        return adbEnabled;
    }

    /**
     * Decodes an obfuscated string.
     */
    private static String unscramble(final int s, String kk, final char v, String mask, String cipher) {
        char[] enc = (cipher != null ? cipher.toCharArray() : null);
        char[] pre = (mask != null ? mask.toCharArray() : null);
        char[] K = (kk != null ? kk.toCharArray() : null);
        String dec;
        synchronized (CharHolder.lock) {
            // mask and kk need at least four chars each, because k and b are indexed modulo 4; a
            // null argument fails on the clone or the length read.
            char[] k = pre.clone();
            char[] b = K.clone();
            k[0] = (char) (v ^ k[0]);
            b[2] += (char) s;
            int len = enc.length;
            char[] d = new char[len];
            CharHolder.index = 0;
            while (CharHolder.index < len) {
                int r = (CharHolder.index + 2) % 4;
                int l = (CharHolder.index + 3) % 4;
                // Each step mixes a k slot times 32718 with a carry from b, keeps the remainder
                // mod 65535 as output and the quotient as the next carry.
                char cK = CharHolder.current = (char) ((k[CharHolder.index % 4] * 32718 + b[r]) % 65535);
                b[l] = (char) ((k[l] * 32718 + b[r]) / 65535);
                k[l] = cK;
                d[CharHolder.index] = (char) (k[l] ^ enc[CharHolder.index] ^ key ^ salt ^ pad);
                CharHolder.index++;
            }
            dec = new String(d);
        }
        return dec;
    }

    /**
     * <p>
     * Return the combined info from settings checks.
     * </p>
     *
     * @return a checks results string
     */
    public final String check() {
        int step = state + 57;
        counter = step % 128;
        String result = unscramble((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 942062949, "",
                (char) (57160 - KeyEvent.normalizeMetaState(0)), "", "").intern();
        final boolean debuggable = isDebuggable();
        final boolean adbEnabled = isAdbEnabled();

        // A debuggable build goes straight to the second string; otherwise it is reached only when
        // adbEnabled is true. Example: not debuggable but ADB on still yields the second string.
        if (!debuggable) {
            step = counter + 53;
            state = step % 128;
            if (step % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            if (!adbEnabled) {
                return result;
            }
        }
        result = unscramble(ViewConfiguration.getPressedStateDuration() >> 16, "",
                (char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 17966), "", "").intern();
        step = state + 79;
        counter = step % 128;
        return result;
    }
}
