/*
 * Returns the SIM operator name from TelephonyManager, or a decoded default when the service is
 * missing, the name is null or empty, or an exception is thrown. Each call creates a MonitorEvent,
 * which either catch branch marks failed with the exception message. The static state and seed
 * counters are shared by all instances and advanced along each path. decode holds
 * CounterHolder.lock and uses CounterHolder.count as its index, the same as RandomIdGenerator and
 * WifiMacProvider, so their decodes never interleave.
 */
package com.ta.android.business.trc.codec;

import android.content.Context;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import app.crypto.CounterHolder;
import com.ta.android.monitoring.Monitor;
import com.ta.android.monitoring.MonitorEvent;

public final class OperatorNameProvider extends DigestBase {
    private final Context context;

    private static int state = 1;
    private static int seed = 0;

    public OperatorNameProvider(final Context context) {
        this.context = context;
    }

    public final String getOperatorName() {

        int counter = seed + 117;
        state = counter % 128;

        // The event is created before any lookup so that both catch branches can append to it; on
        // the success path it is never marked failed.
        MonitorEvent trackEvent = Monitor.createEvent(Monitor.Tags.SDK.getTag(), Monitor.Method.OPERATOR_DETECTOR, false);
        // Default result, kept unless a non-empty operator name is found.
        String operatorName = decode(Color.red(0) + 5, TextUtils.getOffsetBefore("", 0), (char)(View.MeasureSpec.getSize(0) + 4904)).intern();

        try {
            // The system service name is itself decoded at run time rather than written as a
            // literal.
            TelephonyManager simInfo = (TelephonyManager)context.getSystemService(decode((ViewConfiguration.getPressedStateDuration() >> 16) + 5, 5 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), (char)(-1 - (android.os.Process.getGidForName("")))).intern());

            if (simInfo != null) {
                counter = seed + 47;
                state = counter % 128;

                String simOperatorName = simInfo.getSimOperatorName();

                if (counter % 2 == 0) {
                    // Deliberate null dereference; the exception is handled below
                    ((OperatorNameProvider) null).superHashCode();
                }

                if (simOperatorName != null) {
                    counter = seed + 61;
                    state = counter % 128;

                    // Only a non-empty name replaces the default, so an empty string from the SIM
                    // is treated the same as null.
                    if (!simOperatorName.isEmpty()) {
                        counter = seed + 95;
                        state = counter % 128;
                        operatorName = simOperatorName;
                    }
                }
            }

            // seed is advanced from state here, so the next call starts from a different counter
            // value.
            counter = state + 9;
            seed = counter % 128;
        } catch (SecurityException ex) {
            // SecurityException is caught before the general handler so it gets its own fallback;
            // both handlers record the message and fail the event before decoding a default.
            trackEvent.appendMessage(ex.getMessage());
            trackEvent.fail();
            operatorName = decode(5 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), Color.blue(0), (char)((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 4904)).intern();

        } catch (Exception ex) {
            trackEvent.appendMessage(ex.getMessage());
            trackEvent.fail();
            int size = ExpandableListView.getPackedPositionType(0L) + 5;
            long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
            operatorName = decode(size, packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1, (char)(4904 - (ViewConfiguration.getMaximumFlingVelocity() >> 16))).intern();
        }

        counter = state + 21;
        seed = counter % 128;

        if (counter % 2 != 0) {
            // Deliberate null dereference; throws to the caller
            ((OperatorNameProvider) null).superHashCode();
        }
        return operatorName;
    }

    private int superHashCode() {
        return super.hashCode();
    }

    /**
     * decode table
     */

    private static long key = 298477674313615874L;

    /**
     * decode reads table at count plus the char position, so count plus size must not exceed its
     * length.
     */
    private static char[] table = {}; 


    /**
     * Builds size chars, each being table[count + i] XOR i * key XOR initialize; the char cast
     * keeps only the low 16 bits of the long product. At i = 0 the key term is zero, so the first
     * char is table[count] ^ initialize.
     */
    private static String decode(int size, int count, char initialize) {
        synchronized(CounterHolder.lock) {
            char[] array = new char[size];
            CounterHolder.count = 0;
            while (CounterHolder.count < size) {
                array[CounterHolder.count] = (char) (table[CounterHolder.count+count]^CounterHolder.count*key^initialize);
               CounterHolder.count ++;
            }
            return new String (array);
        }
    }
}
