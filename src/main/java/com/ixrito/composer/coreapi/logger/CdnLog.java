/*
 * A logging facade whose d, e, i, v and w overloads all have empty bodies, so they write nothing
 * anywhere; only getStackTraceString produces a result. Callers still build their message strings
 * before calling, so that cost remains even though nothing is logged.
 */
package com.ixrito.composer.coreapi.logger;

import android.util.Log;

public class CdnLog {

    private static final String tag = "CDNLog";

    public static void d(String message) {
        //IGNORED
    }

    /**
     * The tag passed to the two- and three-argument overloads shadows the static tag field inside
     * these bodies.
     */
    public static void d(String tag, String message) {
        //IGNORED
    }

    public static void d(String tag, String message, Exception e) {
        //IGNORED
    }

    public static void d(String tag, String message, Throwable e) {
        //IGNORED
    }

    public static void e(String message) {
        //IGNORED
    }

    public static void e(String tag, String message) {
        //IGNORED
    }

    public static void e(String tag, String message, Exception e) {
        //IGNORED
    }

    public static void e(String tag, String message, Throwable e) {
        //IGNORED
    }

    /**
     * Delegates straight to Android's Log.getStackTraceString, so it returns the formatted trace
     * text even though every other method here is a no-op. It writes nothing to the log itself.
     */
    public static String getStackTraceString(Exception e) {
        return Log.getStackTraceString(e);
    }

    public static void i(String message) {
        //IGNORED
    }

    public static void i(String tag, String message) {
        //IGNORED
    }

    public static void i(String tag, String message, Exception e) {
        //IGNORED
    }

    public static void i(String tag, String message, Throwable e) {
        //IGNORED
    }

    public static void v(String message) {
        //IGNORED
    }

    public static void v(String tag, String message) {
        //IGNORED
    }

    public static void v(String tag, String message, Exception e) {
        //IGNORED
    }

    public static void v(String tag, String message, Throwable e) {
        //IGNORED
    }

    public static void w(Exception e) {
        //IGNORED
    }

    public static void w(String message) {
        //IGNORED
    }

    public static void w(String message, Exception e) {
        //IGNORED
    }

    public static void w(String tag, String message) {
        //IGNORED
    }

    public static void w(String tag, String message, Exception e) {
        //IGNORED
    }

    public static void w(String tag, String message, Throwable e) {
        //IGNORED
    }
}
