/*
 * Wraps android.util.Log under the ODS tag, writing a message only when log_activation is 1 or
 * true and the message's level is at or above min_log_level. Every call reads both settings from
 * OdsConfig; before that config is loaded the getters throw, and the exception is caught and
 * printed instead of the message. A missing min_log_level reads as 0 and lets every level through,
 * while a missing log_activation silences everything.
 */
package com.teldatec.ods;

import android.util.Log;

class OdsLog {

	private static final String tag = "ODS";

	static boolean canLogDebug() {
		try {
			// Android levels run from VERBOSE 2 to ERROR 6, so with min_log_level 4 a debug
			// message at 3 is dropped while info, warn and error still pass.
			return Log.DEBUG >= OdsConfig.getInstance().getPropInt(
					OdsConfig.MIN_LOG_LEVEL)
					&& OdsConfig.getInstance().getPropBool(OdsConfig.LOG_ACTIVATON);
		} catch (OdsConfigNotInitialized ex) {
			ex.printStackTrace();
			// Before OdsConfig is loaded the getters throw, so this answers false.
			return false;
		}

	}

	static void d(String parData) {

		try {
			if (Log.DEBUG >= OdsConfig.getInstance().getPropInt(
					OdsConfig.MIN_LOG_LEVEL)
					&& OdsConfig.getInstance().getPropBool(OdsConfig.LOG_ACTIVATON)) {
				
				Log.d(tag, parData);
			}
		} catch (OdsConfigNotInitialized ex) {
			ex.printStackTrace();
		}

	}

	static void e(String parData) {

		try {
			if (Log.ERROR >= OdsConfig.getInstance().getPropInt(
					OdsConfig.MIN_LOG_LEVEL)
					&& OdsConfig.getInstance().getPropBool(OdsConfig.LOG_ACTIVATON)) {
				Log.e(tag, parData);
			}
		} catch (OdsConfigNotInitialized ex) {
			ex.printStackTrace();
		}

	}

	static String getStackTraceString(Exception e) {
		return Log.getStackTraceString(e);
	}

	static void i(String parData) {

		try {
			if (Log.INFO >= OdsConfig.getInstance().getPropInt(OdsConfig.MIN_LOG_LEVEL)
					&& OdsConfig.getInstance().getPropBool(OdsConfig.LOG_ACTIVATON)) {
				Log.i(tag, parData);
			}
		} catch (OdsConfigNotInitialized ex) {
			ex.printStackTrace();
		}

	}

	static void obvious(String parData) {

		try {
			if (Log.DEBUG >= OdsConfig.getInstance().getPropInt(
					OdsConfig.MIN_LOG_LEVEL)
					&& OdsConfig.getInstance().getPropBool(OdsConfig.LOG_ACTIVATON)) {
				// Frames the message between asterisk lines so it stands out among debug output.
				String str = "*********************************\n" + parData + "\n*********************************";
				Log.d(tag, str);
			}
		} catch (OdsConfigNotInitialized ex) {
			ex.printStackTrace();
		}

	}

	static void v(String parData) {

		try {
			if (Log.VERBOSE >= OdsConfig.getInstance().getPropInt(
					OdsConfig.MIN_LOG_LEVEL)
					&& OdsConfig.getInstance().getPropBool(OdsConfig.LOG_ACTIVATON)) {
				Log.v(tag, parData);
			}
		} catch (OdsConfigNotInitialized ex) {
			ex.printStackTrace();
		}

	}

	static void w(String parData) {

		try {
			if (Log.WARN >= OdsConfig.getInstance().getPropInt(
					OdsConfig.MIN_LOG_LEVEL)
					&& OdsConfig.getInstance().getPropBool(OdsConfig.LOG_ACTIVATON)) {
				Log.w(tag, parData);
			}
		} catch (OdsConfigNotInitialized ex) {
			ex.printStackTrace();
		}

	}

	static void w(String parData, Exception e) {

		try {
			if (Log.WARN >= OdsConfig.getInstance().getPropInt(
					OdsConfig.MIN_LOG_LEVEL)
					&& OdsConfig.getInstance().getPropBool(OdsConfig.LOG_ACTIVATON)) {
				Log.w(tag, parData, e);
			}
		} catch (OdsConfigNotInitialized ex) {
			ex.printStackTrace();
			// When the config is not loaded the message is dropped, but the passed exception's
			// trace is still printed.
			e.printStackTrace();
		}

	}

}
