/*
 * Gives one shared instance access to native scan, report, sensor and panic functions by
 * forwarding each method to a static NativeReport call. doScan, generateReport, getEncryptedReport
 * and getReport each hold the BlackWhiteAPI class lock and call BlackWhiteAPI.checkInitialized
 * first, so they throw when that check fails. getCompromises, the sensor handlers, panic and
 * registerPanic skip both steps. Report results come back from native code as integer handles and
 * are wrapped in ConfidentialData.
 */
package com.talnora.fpl.ita.secu.bw.client;

import android.hardware.SensorEvent;
import android.util.Log;

import com.talnora.fpl.ita.secu.bw.client.exceptions.NoCompromisesException;
import com.talnora.fpl.ita.secu.bw.client.exceptions.NotInitializedBlackWhiteAPIException;
import com.talnora.fpl.ita.secu.bw.client.exceptions.PanickedBlackWhiteAPIException;

import nativereport.NativeReport;

/**
 * This class gives access to the report and panic functions of the BlackWhite module.
 */
public class TRCAPI extends NativeReport {

	/**
	 * The logger.
	 */
	private final static BWLogger log = BWLogger.getLogger(BlackWhiteAPI.class);

	/**
	 * The singleton reference.
	 */
	static TRCAPI instance = new TRCAPI();

	/**
	 * Constructor.
	 */
	private TRCAPI() {
		super();
	}

	public void doScan() throws NotInitializedBlackWhiteAPIException, PanickedBlackWhiteAPIException {
		// Holding the BlackWhiteAPI class lock makes the initialization check and the native call
		// one step relative to other code that locks the same class.
		synchronized (BlackWhiteAPI.class) {
			BlackWhiteAPI.checkInitialized();
			NativeReport.gcg(null);
		}
	}

	public ConfidentialData generateReport() throws NotInitializedBlackWhiteAPIException,
			PanickedBlackWhiteAPIException {
		synchronized (BlackWhiteAPI.class) {
			BlackWhiteAPI.checkInitialized();
			// get a secreted returned value to be wrapped as a ConfidentialData
			int smemId = NativeReport.lno(1L, 1, null, 1L, true, null, 1);
			return (new ConfidentialData(smemId));
		}
	}

	/**
	 * Unlike the scan and report methods, this one takes no lock and does not check
	 * initialization.
	 */
	public int[] getCompromises() throws NoCompromisesException {
		int[] compromises = NativeReport.nwp(1L, true, 1L, null, 1L, 1);
		// A null array from native code becomes NoCompromisesException, so a returned array is
		// never null.
		if (compromises == null) {
			throw new NoCompromisesException(log);
		}
		return compromises;
	}

	public String getEncryptedReport(byte[] pivate) throws NotInitializedBlackWhiteAPIException,
			PanickedBlackWhiteAPIException {
		synchronized (BlackWhiteAPI.class) {
			BlackWhiteAPI.checkInitialized();
			return NativeReport.rwy(pivate);
		}
	}

	public ConfidentialData getReport() throws NotInitializedBlackWhiteAPIException, PanickedBlackWhiteAPIException {
		synchronized (BlackWhiteAPI.class) {
			BlackWhiteAPI.checkInitialized();
			// get a secreted returned value to be wrapped as a ConfidentialData
			int reportHandle = NativeReport.lgy(1, 1, null, 1, 1, 1L, 1, 1L);
			return new ConfidentialData(reportHandle);
		}
	}

	public void onDevicePositionSensorChanged(SensorEvent se) {
		NativeReport.nzt(se, 1, 1L, true, 1L, 1, true, 1);
	}

	public void onProximitySensorChanged(SensorEvent se) {
		NativeReport.pen(se, 1L, 1, 1L, 1);
	}

	public void panic() {
		NativeReport.kww(true, 1, 1L, true, null, null, true, null);
	}

	/**
	 * The tag for a register called.
	 */
	final String REGISTER_PANIC_TAG = "registerPanic";

	public void registerPanic(final IPanic panicCallback) {
		int regResult = NativeReport.yhz(panicCallback);
		// Only results 1, -1 and -2 are logged, at debug, error and warning level; any other value
		// is ignored, and nothing reaches the caller.
		switch (regResult) {
		case 1:
			Log.d(REGISTER_PANIC_TAG, "OK");
			break;
		case -1:
			Log.e(REGISTER_PANIC_TAG, "Internal Exception");
			break;
		case -2:
			Log.w(REGISTER_PANIC_TAG, "Same panic method given!");
			break;
		default:
			break;
		}
	}
}
