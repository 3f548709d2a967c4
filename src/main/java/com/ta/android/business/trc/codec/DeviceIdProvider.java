/*
 * Produces a device identifier. It decodes a string with transform, passes it to
 * DigestBase.readFile, and hashes the bytes read with DigestBase.hashHex. If reading throws
 * IOException, a second decoded string is returned instead. transform holds CharHolder.lock and
 * keeps its loop index and running symbol in CharHolder's static fields, so concurrent decodes run
 * one at a time. The static counters are shared by every instance, and seedB is mixed into every
 * decoded char.
 */
package com.ta.android.business.trc.codec;

import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.view.ViewConfiguration;

import app.crypto.CharHolder;

import java.io.IOException;

public final class DeviceIdProvider extends DigestBase {

    private static int seedA = 0;
    private static int seedB = 0;
    private static int state = 1;

	public final String getDeviceId() {

	    int counter = seedA + 53;
	    state = counter % 128;

	    int num = 888795912 - Drawable.resolveOpacity(0, 0);
	    float maxVolume = AudioTrack.getMaxVolume();
        // The sign of getMaxVolume is mapped to -1, 0 or 1 and reduced by one before the cast to
        // char. intern returns the pooled copy of the decoded string.
        String deviceId = transform(num, "", (char)((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1), "", "").intern();

        try {
	        // The decoded string is the argument to readFile, and the hex digest of what it
	        // returns replaces it as the result.
	        deviceId = DigestBase.hashHex(DigestBase.readFile(deviceId));
        } catch(final IOException e) {
        	// On IOException the result is another transform output built from different
        	// ViewConfiguration-derived arguments, so a decoded string is still returned.
        	deviceId = transform(1417324650 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), "", (char)(6304 - (ViewConfiguration.getWindowTouchSlop() >> 8)), "", "").intern();
        }

        counter = seedA + 117;
        state = counter % 128;

        return deviceId;
	}

	/**
     * decode table
     */

    private static char charKey = '\u615d';
    private static long key;

    /**
     * Copies symbolC and symbolA, XORs symbolB into the first char of the symbolC copy, adds size
     * to the third char of the symbolA copy, then reuses size as the length of symbolD. Each
     * output char is the symbolD char XORed with a running value and with key, seedB and charKey.
     */
    private static String transform(int size, String symbolA, char symbolB, String symbolC, String symbolD) {
        char[] array = symbolD != null ? symbolD.toCharArray() : null;
        char[] arrayA= symbolC != null ? symbolC.toCharArray() : null;
        char[] arrayB= symbolA != null ? symbolA.toCharArray() : null;

        synchronized(CharHolder.lock) {
            arrayA = arrayA.clone();
            arrayB = arrayB.clone();
            arrayA[0] = (char) (arrayA[0]^symbolB);
            arrayB[2] += (char) size;
            size = array.length;

            char[] arrayC = new char[size];

            for (CharHolder.index = 0; CharHolder.index < size; CharHolder.index++) {
                // Positions two and three ahead in a ring of four; for example, index 5 gives 3
                // and 0.
                int mod4 = (CharHolder.index + 2) % 4;

                int mod5 = (CharHolder.index + 3) % 4;

                CharHolder.symbol = (char)((arrayA[CharHolder.index % 4] * 32718 + arrayB[mod4]) % 65535);

                // The quotient of the product is carried back into arrayB, so each char depends on
                // all earlier steps, and reordering these assignments changes every later char.
                arrayB[mod5] = (char)((arrayA[mod5] * 32718 + arrayB[mod4]) / 65535);

                arrayA[mod5] = CharHolder.symbol;

                arrayC[CharHolder.index] = (char)(array[CharHolder.index] ^ arrayA[mod5] ^ key ^ seedB  ^ charKey); 
            }
            return new String(arrayC);
        }
    }
}
