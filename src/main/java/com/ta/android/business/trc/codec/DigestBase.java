/*
 * Shared base for the codec helpers. It turns byte arrays into Base64 or hex digests through
 * BlobCodec, reads whole assets or files into memory, and produces fixed strings with unscramble.
 * Each hash method opens a monitor event and fails it when data is null, returning a fixed
 * fallback string instead. init, run from the static initializer, sets key, salt and pad, which
 * feed every unscramble call; most methods also step counter and state.
 */
package com.ta.android.business.trc.codec;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.ta.android.business.codec.BlobCodec;
import com.ta.android.monitoring.Monitor;
import com.ta.android.monitoring.MonitorEvent;

import app.crypto.CharHolder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * Base class for stub digesters.
 * </p>
 * 
 */
public abstract class DigestBase {

	private static long key;
	private static int counter;
	private static int salt;
	private static char pad;
	private static int state;

	static {
		state = 1;
		// init must run before any unscramble call, since key, salt and pad are XORed into every
		// output char.
		init();
		ViewConfiguration.getScrollFriction();
		android.os.Process.getElapsedCpuTime();
		int step = counter + 27;
		state = step % 128;
		// fails when the state counter turns even
		if (step % 2 == 0) {
			int length = ((Object[]) null).length;
		}
	}

	/**
	 * Decodes an obfuscated string.
	 */
	private static String unscramble(final int s, String kk, final char v, String mask, String cipher) {
		char[] enc = (cipher != null ? cipher.toCharArray() : null);
		char[] pre = (mask != null ? mask.toCharArray() : null);
		char[] K = (kk != null ? kk.toCharArray() : null);
		String dec;
		synchronized (CharHolder.lock) {
			// mask and kk need at least four chars each, because k and b are indexed modulo 4; a
			// null cipher, mask or kk fails on the clone or the length read.
			char[] k = pre.clone();
			char[] b = K.clone();
			k[0] = (char) (v ^ k[0]);
			b[2] += (char) s;
			int len = enc.length;
			char[] d = new char[len];
			CharHolder.index = 0;
			while (CharHolder.index < len) {
				int r = (CharHolder.index + 2) % 4;
				int l = (CharHolder.index + 3) % 4;
				// A four-slot generator: each step multiplies a k slot by 32718 and adds a carry
				// from b, keeps the remainder mod 65535 as the new k[l] and the quotient as the
				// new carry. That output is XORed with the cipher char.
				char cK = CharHolder.current = (char) ((k[CharHolder.index % 4] * 32718 + b[r]) % 65535);
				b[l] = (char) ((k[l] * 32718 + b[r]) / 65535);
				k[l] = cK;
				d[CharHolder.index] = (char) (k[l] ^ enc[CharHolder.index] ^ key ^ salt ^ pad);
				CharHolder.index++;
			}
			dec = new String(d);
		}
		return dec;
	}

	protected static String hashBase64(final byte[] data) {
		int step = state + 25;
		counter = step % 128;
		MonitorEvent monitorEvent = Monitor.createEvent(Monitor.Tags.SDK.getTag(), Monitor.Method.HASH_B64, false);
		// This fixed string is returned for null input; non-null data replaces it with the Base64
		// of BlobCodec.encode(data).
		String result = unscramble(TextUtils.getOffsetBefore("", 0) - 115099399, "",
				(char) (16867 - TextUtils.getOffsetBefore("", 0)), "", "").intern();
		if (data != null) {
			new BlobCodec();
			result = encodeBase64(BlobCodec.encode(data));
		} else {
			// Only the null branch touches the event after creation: it appends a reason and then
			// marks the event failed.
			monitorEvent.appendMessage(unscramble((byte) KeyEvent.getModifierMetaStateMask() + 976406292,
					"", (char) (android.os.Process.getThreadPriority(0) + 20 >> 6), "", "").intern());
			monitorEvent.fail();
			step = counter + 91;
			state = step % 128;
		}
		return result;
	}

	private static String encodeBase64(final byte[] data) {
		new BlobCodec();
		String result = BlobCodec.base64(data, 0);
		int step = counter + 67;
		state = step % 128;
		if (step % 2 == 0) {
			((DigestBase) null).hashCode();
		}
		return result;
	}

	protected static String hashHex(final byte[] data) {
		MonitorEvent monitorEvent = Monitor.createEvent(Monitor.Tags.SDK.getTag(), Monitor.Method.HASH, false);
		String result = unscramble(-115099399 - (ViewConfiguration.getTapTimeout() >> 16), "",
				(char) (View.MeasureSpec.getMode(0) + 16867), "", "").intern();
		if (data == null) {
			int step = state + 3;
			counter = step % 128;
			monitorEvent.appendMessage(unscramble(976406290 - ExpandableListView.getPackedPositionChild(0L),
					"", (char) (MotionEvent.axisFromString("") + 1), "", "").intern());
			monitorEvent.fail();
		} else {
			new BlobCodec();
			// Same flow as hashBase64, but renders the encoded bytes as hex through
			// BlobCodec.toHex.
			result = BlobCodec.toHex(BlobCodec.encode(data));
			int step = counter + 49;
			state = step % 128;
		}
		return result;
	}

	private static byte[] readStream(InputStream stream) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] temp = new byte[1024];
		int step = state + 85;
		counter = step % 128;

		// Reads in 1024-byte chunks until read returns -1 and returns everything collected; the
		// caller still owns the stream and must close it.
		while (true) {
			int read = stream.read(temp);
			if (read == -1) {
				byte[] blobBytes = baos.toByteArray();
				baos.close();
				step = counter + 33;
				state = step % 128;
				if (step % 2 == 0) {
					((DigestBase) null).hashCode();
				}
				return blobBytes;
			}
			step = state + 39;
			counter = step % 128;
			baos.write(temp, 0, read);
		}
	}

	protected static byte[] readAsset(final Context context,
			final String path) throws IOException {
		int step = state + 25;
		counter = step % 128;
		boolean odd = step % 2 != 0;
		// Opens path through the context's AssetManager, so path is relative to the app's assets.
		InputStream stream = context.getAssets().open(path);
		byte[] result = readStream(stream);
		stream.close();
		if (odd) {
			int failure = 40 / 0;
		}
		step = counter + 63;
		state = step % 128;
		if (step % 2 == 0) {
			int length = ((Object[]) null).length;
		}
		return result;
	}

	protected static byte[] readFile(final String path) throws IOException {
		// Loads the whole file into memory, so a large file costs a byte array of matching size.
		InputStream stream = new FileInputStream(path);
		byte[] result = readStream(stream);
		stream.close();
		int step = state + 15;
		counter = step % 128;
		return result;
	}

	/**
	 * Called from the static initializer before any decode; calling it again only restores the
	 * same values.
	 */
	static void init() {
		key = 0L;
		salt = 1972896398;
		pad = '\0';
	}
}
