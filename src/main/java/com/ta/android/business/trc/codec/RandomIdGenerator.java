/*
 * Creates a session identifier from 16 bytes drawn from a SecureRandom whose algorithm name is
 * decoded at run time, encoded to text by BlobCodec.encodeToString. If that algorithm is
 * unavailable, the MonitorEvent is failed with the message and a decoded fallback string is
 * returned. decode holds CounterHolder.lock and shares CounterHolder.count with
 * OperatorNameProvider and WifiMacProvider.
 */
package com.ta.android.business.trc.codec;

import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import app.crypto.CounterHolder;

import com.ta.android.business.encoding.BlobCodec;
import com.ta.android.monitoring.Monitor;
import com.ta.android.monitoring.MonitorEvent;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public final class RandomIdGenerator extends DigestBase {
    private static int seed = 1;
    private static int state = 0;

    public RandomIdGenerator() {
    }

    public static String generateId(){

        String trustedSessionId;

        final MonitorEvent event = Monitor.createEvent(Monitor.Tags.SDK.getTag(), Monitor.Method.TRSID_DETECTOR, false);

        try {
            int size = 8 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
            float minVolume = AudioTrack.getMinVolume();
            // An algorithm name the platform does not provide raises NoSuchAlgorithmException,
            // which the handler below turns into the fallback.
            final Random secureRandom = SecureRandom.getInstance(decode(size, minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1, (char)(8041 - KeyEvent.normalizeMetaState(0))).intern());
            // 16 bytes give 128 random bits per identifier.
            final byte[] randomBytes = new byte[16];
            
            secureRandom.nextBytes(randomBytes);
            new BlobCodec();

            trustedSessionId = BlobCodec.encodeToString(randomBytes, 0);
        } catch (NoSuchAlgorithmException e) {
            event.appendMessage(e.getMessage());
            event.fail();

            trustedSessionId = decode(5 - TextUtils.getTrimmedLength(""), 8 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), (char)(TextUtils.getCapsMode("", 0, 0) + 14730)).intern();
        }

        // Only state is written; seed keeps its initial value in this class.
        state = (seed + 35) % 128;
        return trustedSessionId;
    }

    private static char [] table = {}; 
    private static long key = -6657053522114939253l;


    /**
     * Same scheme as the other CounterHolder-based decoders but with this class's own table and
     * key, so equal arguments give different text in each class.
     */
    private static String decode(int size, int count, char initialize) {
        synchronized(CounterHolder.lock) {
           char[] array = new char[size];
           CounterHolder.count = 0;
           while (CounterHolder.count < size) {
               array[CounterHolder.count] = (char) (table[CounterHolder.count + count] ^ CounterHolder.count*key ^ initialize);
              CounterHolder.count ++;
           }
           return new String(array);
       }
    }
}
