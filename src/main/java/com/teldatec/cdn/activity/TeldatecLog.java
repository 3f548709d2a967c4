/*
 * Static wrappers around android.util.Log that check two MyProperties settings before writing:
 * logging must be switched on, and the call's level must be at or above the configured minimum.
 * Overloads without a tag pass the fixed tag below to the tag-taking forms, which do the check.
 * Every check reads the MyProperties singleton at call time, so a settings change applies from the
 * next call on.
 */
package com.teldatec.cdn.activity;

import android.util.Log;

import com.teldatec.cdn.activity.utils.MyProperties;

/**
 * TeldatecLog
 * <p>
 * Ce menager de logs remplace les appels android.util.Log dans l'application.
 * Les logs ne sont ecrits que si MyProperties les active et si leur niveau
 * atteint le niveau minimum configure.
 * <p>
 */
public class TeldatecLog {


    /**
     * Tag used by every overload that has no tag parameter, including w(Exception).
     */
    private static final String tag = "cdn_2013";


    public static String getStackTraceString(Exception e) {
        return Log.getStackTraceString(e);
    }


    public static void d(String msg) {
        d(tag, msg);
    }


    public static void e(String msg) {
        e(tag, msg);
    }


    public static void i(String msg) {
        i(tag, msg);
    }


    public static void obvious(String msg) {
        obvious(tag, msg);
    }


    public static void v(String msg) {

        v(tag, msg);
    }


    public static void w(String msg) {
        w(tag, msg);
    }


    public static void d(String tag, String msg) {

        // Log levels rise from VERBOSE to ERROR. With a minimum of Log.WARN (5), this DEBUG (3)
        // message is dropped, while e() at ERROR (6) is still written.
        if (Log.DEBUG >= MyProperties.getInstance().getMinLogLevel() && MyProperties.getInstance().getLogActivation()) {
            Log.d(tag, msg);
        }
    }


    public static void e(String tag, String msg) {

        if (Log.ERROR >= MyProperties.getInstance().getMinLogLevel() && MyProperties.getInstance().getLogActivation()) {
            Log.e(tag, msg);
        }
    }


    public static void i(String tag, String msg) {

        // Unlike the other levels, info also drops null or empty messages, even when logging is on
        // and the level passes.
        if (Log.INFO >= MyProperties.getInstance().getMinLogLevel() && MyProperties.getInstance().getLogActivation() && msg != null && !msg.isEmpty()) {
            Log.i(tag, msg);
        }
    }


    /**
     * Cree un log obvious de telle sorte qu'il est facile a identifier dans les logs. Il travail sur le niveau de log debug.
     *
     * @param tag
     * @param msg
     */
    public static void obvious(String tag, String msg) {

        String prepend = "*********************************";
        String postpend = "*********************************";

        if (Log.DEBUG >= MyProperties.getInstance().getMinLogLevel() && MyProperties.getInstance().getLogActivation()) {
            // The message is framed between two lines of asterisks and written at debug level, so
            // it passes the same check as d().
            Log.d(tag, prepend + "\n" + msg + "\n" + postpend);
        }
    }


    public static void v(String tag, String msg) {
        if (Log.VERBOSE >= MyProperties.getInstance().getMinLogLevel() && MyProperties.getInstance().getLogActivation()) {
            Log.v(tag, msg);
        }
    }


    public static void w(String tag, String msg) {

        if (Log.WARN >= MyProperties.getInstance().getMinLogLevel() && MyProperties.getInstance().getLogActivation()) {
            Log.w(tag, msg);
        }
    }


    public static void e(String tag, String msg, Exception e) {

        if (Log.ERROR >= MyProperties.getInstance().getMinLogLevel() && MyProperties.getInstance().getLogActivation()) {
            Log.e(tag, msg, e);
        }
    }


    public static void w(Exception e) {

        if (Log.WARN >= MyProperties.getInstance().getMinLogLevel() && MyProperties.getInstance().getLogActivation()) {
            // Writes only the exception's stack trace under the default tag, with no message text.
            Log.w(tag, e);
        }
    }


    public static void w(String msg, Exception e) {
        w(tag, msg, e);
    }


    public static void w(String tag, String msg, Exception e) {

        if (Log.WARN >= MyProperties.getInstance().getMinLogLevel() && MyProperties.getInstance().getLogActivation()) {
            Log.w(tag, msg, e);
        }
    }
}
