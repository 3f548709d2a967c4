/*
 * Gates android.util.Log output behind two SdkConfig settings. A message is logged under one fixed
 * tag only when "log_activation" is enabled and the message's level constant is at least
 * "min_log_level". Every method reads SdkConfig, so it throws the not-initialized exception before
 * the config is loaded.
 */
package com.teldatec.pushnotifs;

import android.util.Log;

class PushLog {

    static void debug(String message) throws TeldatecPushNotifManagerNotInitializedException {
        // Example: with min_log_level 4 (Log.INFO), debug (3) is dropped and warn (5) passes. A
        // missing key reads as 0, so every level passes.
        if (Log.DEBUG >= SdkConfig.getInstance().getIntProperty("min_log_level") && SdkConfig.getInstance().isPropertyEnabled("log_activation"))
            Log.d("TeldatecPushNotifsSDK", message);
    }

    static void info(String message) throws TeldatecPushNotifManagerNotInitializedException {
        if (Log.INFO >= SdkConfig.getInstance().getIntProperty("min_log_level") && SdkConfig.getInstance().isPropertyEnabled("log_activation"))
            Log.i("TeldatecPushNotifsSDK", message);

    }

    static void verbose(String message) throws TeldatecPushNotifManagerNotInitializedException {
        if (Log.VERBOSE >= SdkConfig.getInstance().getIntProperty("min_log_level") && SdkConfig.getInstance().isPropertyEnabled("log_activation"))
            Log.v("TeldatecPushNotifsSDK", message);

    }

    static void warn(String message) throws TeldatecPushNotifManagerNotInitializedException {
        if (Log.WARN >= SdkConfig.getInstance().getIntProperty("min_log_level") && SdkConfig.getInstance().isPropertyEnabled("log_activation"))
            Log.w("TeldatecPushNotifsSDK", message);
    }

    static void warnWithException(String message, Exception e) throws TeldatecPushNotifManagerNotInitializedException {
        if (Log.WARN >= SdkConfig.getInstance().getIntProperty("min_log_level") && SdkConfig.getInstance().isPropertyEnabled("log_activation"))
            Log.w("TeldatecPushNotifsSDK", message, e);
    }

}
