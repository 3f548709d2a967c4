/*
 * Returns a hex hash of the Wi-Fi MAC address from WifiManager.getConnectionInfo. A decoded
 * default is returned instead when the service, the connection info or the MAC is null, or the MAC
 * is empty. The manager comes from the application context, using a service name decoded at run
 * time. decode holds CounterHolder.lock and shares CounterHolder.count with OperatorNameProvider
 * and RandomIdGenerator, so their decodes run one at a time.
 */
package com.ta.android.business.trc.codec;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import app.crypto.CounterHolder;

public final class WifiMacProvider extends DigestBase {
    private final Context context;

    private static int state = 0;
    private static int seed = 1;

    public WifiMacProvider(final Context context) {
        this.context = context;
    }

    public final String getMacAddress() {

        long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        // Default returned on every early exit and when the service is missing.
        String macAddress = decode(6 - (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1), View.resolveSizeAndState(0, 0, 0), (char)(TextUtils.getOffsetBefore("", 0) + 30111)).intern();

        boolean isServiceNull = false;

        // Using the application context means the manager is not tied to a shorter-lived context
        // such as an Activity.
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(decode(4 - ExpandableListView.getPackedPositionType(0L), TextUtils.getOffsetBefore("", 0) + 5, (char)(33581 - Color.green(0))).intern());

        isServiceNull = (wifiManager == null);

        if (!isServiceNull) {

            WifiInfo info = wifiManager.getConnectionInfo();

            if (info == null) {
                return macAddress;
            }

            String mac = info.getMacAddress();

            if (null == mac) {
                return macAddress;
            }

            int counter = seed + 123;
            state = counter % 128;

            if (counter % 2 != 0) {
                boolean empty = mac.isEmpty();
                // Deliberate division by zero; always throws
                int trap = 62 / 0;
                if (empty) {
                    return macAddress;
                }
            } else if (mac.isEmpty()) {
                return macAddress;
            }

            counter = seed + 57;
            state = counter % 128;

            if (counter % 2 != 0) {
                macAddress = DigestBase.hashHex(mac.getBytes());
                // Deliberate null dereference; always throws
                int length = ((Object[]) null).length;
            } else {
                // The bytes of the MAC string are hashed in the platform default charset, so the
                // address itself is never returned.
                macAddress = DigestBase.hashHex(mac.getBytes());
            }
        }

        return macAddress;
    }

    /**
     * decode table
     */

    private static long key = -5706747589187909959L;

    /**
     * decode reads table at count plus the char position, so count plus size must not exceed its
     * length.
     */
    private static char [] table = {}; 


    /**
     * Each char is table[count + i] XOR i * key XOR initialize, truncated to 16 bits. At position
     * 0 the key term is zero, so the first char is table[count] ^ initialize.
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
