/*
 * Detects Samsung devices running Android 5.0 or 5.1, matching the maker name ignoring case and
 * checking the SDK level against an inclusive range.
 */
package com.teldatec.utils;

import android.os.Build;

/**
 * Device and Android version checks
 */
public class VersionUtils {
    private static boolean isBetweenAndroidVersions(int min, int max) {
        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }

    public static boolean isBrokenSamsungDevice() {
        return  (Build.MANUFACTURER.equalsIgnoreCase("samsung") &&
                isBetweenAndroidVersions(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1));
    }
}
