/*
 * Client base that holds a SeaContext, an Android Context and a BusinessHandler, and builds its
 * error-code getter and TermInfosWrapper from them on construction. Its configuration and network
 * client slots are filled later by setters. Accessors also advance two static counters whose
 * parity guards branches that are never taken as long as counter stays odd.
 */
package com.alremex.bfi.wta.high.client;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import app.crypto.CounterHolder;

import com.alremex.bfi.sea.core.context.SeaContext;
import com.alremex.bfi.wta.protocol.codeError.CodeErrorGetter;
import com.alremex.bfi.wta.protocol.common.ConfReader;
import com.alremex.bfi.wta.protocol.common.ConfigurationData;
import com.alremex.bfi.wta.protocol.common.TermInfosWrapper;
import com.alremex.bfi.wta.protocol.network.TaNetworkClient;
import com.ta.android.business.BusinessHandler;

public class WtaClient {

	private static int counter = 1;
	private static long key;
	private static int index;
	private static char[] encodedChars;

	static {
		initTable();
		ExpandableListView.getPackedPositionForGroup(0);
		View.MeasureSpec.makeMeasureSpec(0, 0);
		SystemClock.uptimeMillis();
		TextUtils.indexOf("", '0', 0, 0);
		View.MeasureSpec.getSize(0);
		ImageFormat.getBitsPerPixel(0);
		int next = counter + 103;
		index = next % 128;
		if(next % 2 != 0) {
			Object nullArray = null;

			try {
				int length = ((Object[])nullArray).length;
			} catch (Throwable error) {
				throw error;
			}
		}

	}

	protected Context context;
	protected BusinessHandler business;
	protected CodeErrorGetter codeErrorGetter;
	public SeaContext seaContext;
	protected TermInfosWrapper termInfos;
	protected TaNetworkClient networkClient;
	protected ConfigurationData configuration;


	/**
	 * The ConfReader built here is not kept; only its construction runs. configuration and
	 * networkClient stay null until their setters are called.
	 */
	public WtaClient(SeaContext seaContext, Context context, BusinessHandler business) {
		this.context = context;
		this.seaContext = seaContext;
		this.business = business;
		codeErrorGetter = new CodeErrorGetter();
		new ConfReader(context, seaContext);

		this.termInfos = new TermInfosWrapper(seaContext);
	}

	// XOR-decodes a slice of the encoded table
	private static String decodeString(int exportLength, int offset, char keyShort) {
		char[] exportCharArray;
		// The loop index is a shared static in CounterHolder, so the lock keeps concurrent decodes
		// from stepping on each other.
		synchronized (CounterHolder.lock) {
			exportCharArray = new char[exportLength];
			CounterHolder.count = 0;

			// Reads encodedChars[offset] through encodedChars[offset+exportLength-1], so
			// offset+exportLength must not exceed the 15-entry table, and initTable must have run
			// first.
			while ( CounterHolder.count < exportLength ) {
				exportCharArray[CounterHolder.count] = (char) (encodedChars[ CounterHolder.count + offset] ^  CounterHolder.count * key ^ keyShort);
				CounterHolder.count++;
			}

			return new String(exportCharArray);
		}
	}

	public final ConfigurationData getConfiguration() {
		// counter starts odd, and every update sets it to an even index plus an odd number mod
		// 128, so it stays odd. next is then even and only the else branch runs. Starting from
		// counter 1: next is 94, index is 94, after is 103, and counter becomes 103.
		int next = counter + 93;
		index = next % 128;
		ConfigurationData data;
		if(next % 2 != 0) {
			data = this.configuration;

			try {
				((WtaClient) null).superHashCode();
			} catch (Throwable error) {
				throw error;
			}
		} else {
			data = this.configuration;
		}
		int after = index + 9;
		counter = after % 128;
		int parity = after % 2;
		return data;
	}

	public final void setNetworkClient(TaNetworkClient networkClient) {
		// With counter odd, next is even, so odd is false and the field is set with the branch
		// skipped.
		int next = counter + 9;
		index = next % 128;
		boolean odd = next % 2 != 0;
		this.networkClient = networkClient;
		if(odd) {
			int quotient = 17 / 0;
		}

	}

	public final void setConfiguration(ConfigurationData configuration) {
		int next = counter + 67;
		index = next % 128;
		int parity = next % 2;
		this.configuration = configuration;
		next = index + 25;
		counter = next % 128;
		int afterParity = next % 2;
	}

	public final TaNetworkClient getNetworkClient() {
		int next = counter + 29;
		index = next % 128;
		int parity = next % 2;
		TaNetworkClient client = this.networkClient;
		next = counter + 25;
		index = next % 128;
		int afterParity = next % 2;
		return client;
	}

	static void initTable() {
		encodedChars = new char[] { 'T', '\uFFF4', '\uFF35', '\uFF4C', '\uFE90', '\uFEC2', '\uAED7', '\u5177', '\u51B6', '\u51CF', '\u5012', '\u5058', '\u50EB', '\u5335', '\u5379' };
		key = -4647737958501253195L;
	}

	private int superHashCode() {
		return super.hashCode();
	}

}
