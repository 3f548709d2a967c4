package com.ta.android.diagtool.utils;

import android.os.Build;
import android.provider.Settings;

/**
 * Class in charge of getting relative terminal information.
 */
public class DiagtoolTerminalInfoGetter {

    /**
     * Return sha processed value of terminal identifier.
     *
     * @return hashed terminal identifier.
     */
    public static String getHashedTerminalId() {
        String id = getTerminalId();
        try {
            id = DiagtoolUtils.base64(DiagtoolUtils.hashSHA256(id));
        } catch (Exception e) {
            id = "noTerminalId";
        }
        return id;
    }

    /**
     * Return the OS build version
     *
     * @return OS build version
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Return relative terminal identifier with android id.
     *
     * @return terminal identifier
     */
    private static String getTerminalId() {
        String identifier;
        identifier = "noTerminalId";

        // Any exception, including a context not yet set, leaves the fallback value in place.
        try {
            identifier = Settings.Secure.getString(
                    DiagtoolUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // Nothing to do
        }
        return identifier;
    }

    public static String getOSName() {
        return "ANDROID";
    }
}
