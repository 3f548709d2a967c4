/*
 * Exception for a monitored call whose message is the caller's text, a fixed string, the method's
 * string form and a second fixed string. unscramble cuts both fixed parts from the shared table.
 */
package com.ta.android.business.monitor;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.ta.android.monitoring.Monitor;

import app.crypto.CounterHolder;

public class MonitorException extends Exception {

	private static char[] table = {};

	private static long key = -5045722736479062202L;

	public MonitorException(String message, Monitor.Method method) {
		super(message + unscramble((android.os.Process.myPid() >> 22) + 5, TextUtils.indexOf("", '0', 0, 0) + 1,
				(char) View.combineMeasuredStates(0, 0)).intern() + method
				+ unscramble(1 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
				5 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
				(char) (15215 - ExpandableListView.getPackedPositionGroup(0L))).intern());
	}

	/**
	 * Decodes an obfuscated string from the table.
	 */
	private static String unscramble(int size, int offset, char v) {
		String result;
		// CounterHolder.count is a shared static loop index, so the lock keeps concurrent decodes
		// from stepping on each other.
		synchronized (CounterHolder.lock)
		{
			// Reading starts at table[offset] and runs for size chars, so offset plus size must
			// not exceed table.length or the loop throws ArrayIndexOutOfBoundsException.
			char[] chars = new char[size];
			CounterHolder.count = 0;
			while (CounterHolder.count < size) {
				// XORs the table char with index times key and with v, and only the low 16 bits
				// survive the cast.
				chars[CounterHolder.count] = (char) (table[CounterHolder.count + offset] ^ CounterHolder.count * MonitorException.key ^ v);
				CounterHolder.count++;
			}
			result = new String(chars);
		}
		return result;
	}	
}
