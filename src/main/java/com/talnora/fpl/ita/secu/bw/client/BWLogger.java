/*
 * Thin wrapper over Android's Log that tags every message with one fixed name, either a class's
 * canonical name or a caller-given string, chosen once through the static getLogger factories.
 */
package com.talnora.fpl.ita.secu.bw.client;

import android.util.Log;

public class BWLogger {

    String className;

    BWLogger(Class c) {
        // For an anonymous or local class getCanonicalName gives null, so the tag is then null.
        this.className = c.getCanonicalName();
    }

    BWLogger(String className) {
        this.className = className;
    }

    public static BWLogger getLogger(Class c) {
        return new BWLogger(c);
    }

    public static BWLogger getLogger(String s) {
        return new BWLogger(s);
    }

    public void debug(String message) {
        Log.d(className, message);
    }

    public void info(String message) {
        Log.i(className, message);
    }

    public void warn(String message) {
        Log.w(className, message);
    }

    public void error(String message) {
        Log.e(className, message);
    }

    public void error(String message, Exception e) {
        Log.e(className, message, e);
    }
}
