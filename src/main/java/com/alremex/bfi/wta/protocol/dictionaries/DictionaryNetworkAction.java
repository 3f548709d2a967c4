/*
 * Supplies a set of public string constants that are not written as literals but rebuilt once,
 * when the class is initialized, by one of two decoders. The static initializer first loads the
 * key material through initKeys, then assigns each constant from either decodeXor, which XORs a
 * slice of a shared char table, or decodeTea, which runs 16 TEA-style rounds over char pairs. The
 * decoder arguments are assembled at runtime from Android platform calls combined with integer
 * constants. Each decoder keeps its loop index in a static field of another class, so each runs
 * under that class's lock.
 */
package com.alremex.bfi.wta.protocol.dictionaries;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import app.crypto.CounterHolder;
import app.crypto.LengthHolder;

public class DictionaryNetworkAction {

    /**
     * Each constant is final, so it is assigned exactly once in the static initializer after the
     * keys are loaded; callers only see the interned decoded value.
     */
    public static final String REACTIVATION;
    public static final String SEATOKENPROPERTIES;
    public static final String CHECKCREDENTIALS;
    public static final String INITENROLMENT;
    public static final String SENDDATAACTION;
    public static final String FINALIZECHANGEPINACTION;
    public static final String CHANGEPINACTION;
    public static final String INITCHANGEPINACTION;
    public static final String SETTERMINALNAMEACTION;
    public static final String GETTERMINALNAMEACTION;
    public static final String SETPROFILENAMEACTION;
    public static final String GETPROFILENAMEACTION;
    public static final String GETSSENAMEACTION;
    public static final String GETPROFILLISTACTION;
    public static final String UNINSTALLSECRETSACTION;
    public static final String CHECKVERSIONACTION;
    public static final String FINALIZEAUTHENTICATION;
    public static final String AUTHENTICATIONACTION;
    public static final String REFUSALACTION;

    public static final String GETTRANSACTIONLISTACTION;
    public static final String GETCONTEXTLISTACTION;
    public static final String INITAUTHENTICATIONACTION;


    public static final String REVOKEFPACTION;
    public static final String REGISTERAFACTION;
    public static final String INITREGISTERAFACTION;
    public static final String NOTIFYACTION;

    public static final String TESTAUTHENTICATIONACTION;
    public static final String GETAUTHENTKEYACTION;
    public static final String GETCHALLENGEKEYACTION;
    public static final String REGISTERPINACTION;
    public static final String USERDATAACTION;
    public static final String GETDYNAMICKEYBOARD;
    public static final String INITENROLMENTACTION;


	/**
	 * Shared source table for decodeXor; each call reads length chars starting at its offset.
	 */
	private static char[] encodedChars;
	/**
	 * Multiplied by the char position in decodeXor so each position gets its own mask; the product
	 * is a long, and only its low 16 bits survive the cast to char.
	 */
	private static long xorMultiplier;
	/**
	 * The four TEA key chars: teaKey2 and teaKey3 mix into the second char of each pair, teaKey0
	 * and teaKey1 into the first.
	 */
	private static char teaKey2;
	private static char teaKey3;
	private static char teaKey1;
	private static char teaKey0;
	/**
	 * Read only at the end of the static initializer and never assigned in this class, so it keeps
	 * its default 0.
	 */
	private static int seedCounter;

	/**
	 * Set to 1 before decoding starts and overwritten with (seedCounter + 45) % 128 at the end of
	 * initialization.
	 */
	private static int stateCounter;

	static {
		stateCounter = 1;
		// Must run before any decode call, because both decoders read the table and keys that
		// initKeys fills; before it runs those fields hold their default values.
		initKeys();
		// Each decodeXor call takes (length, offset, key): the result has length chars read from
		// encodedChars at offset, each XORed with the key char and a position mask. intern()
		// returns the pooled copy of the decoded text.
		REACTIVATION = decodeXor(TextUtils.lastIndexOf("", '0', 0) + 22, KeyEvent.normalizeMetaState(0),
				(char) Color.red(0)).intern();
		SEATOKENPROPERTIES = decodeXor(18 - TextUtils.getCapsMode("", 0, 0), 21 - KeyEvent.normalizeMetaState(0),
				(char) Color.alpha(0)).intern();
		CHECKCREDENTIALS = decodeXor(ExpandableListView.getPackedPositionGroup(0L) + 20,
				38 - TextUtils.indexOf("", '0'), (char) ((KeyEvent.getMaxKeyCode() >> 16) + 30135)).intern();
		// Each decodeTea call takes the encrypted chars and how many decrypted chars to keep from
		// the front.
		INITENROLMENT = decodeTea("",
				TextUtils.indexOf("", '0', 0) + 14).intern();
		SENDDATAACTION = decodeTea("",
				14 - (ViewConfiguration.getScrollDefaultDelay() >> 16)).intern();
		FINALIZECHANGEPINACTION = decodeXor(23 - (ViewConfiguration.getTapTimeout() >> 16),
				58 - MotionEvent.axisFromString(""), (char) (65417 - TextUtils.getOffsetAfter("", 0))).intern();
		float minVolume = AudioTrack.getMinVolume();
		// The nested ternary is a signum that maps the float to -1, 0 or 1; if minVolume is 0.0,
		// the length is 0 + 15 = 15.
		CHANGEPINACTION = decodeXor((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 15,
				82 - TextUtils.getTrimmedLength(""), (char) (39624 - Gravity.getAbsoluteGravity(0, 0))).intern();
		INITCHANGEPINACTION = decodeTea("",
				18 - ImageFormat.getBitsPerPixel(0)).intern();
		int terminalNameLength = 21 - Gravity.getAbsoluteGravity(0, 0);
		long uptimeMillis = SystemClock.uptimeMillis();
		SETTERMINALNAMEACTION = decodeXor(terminalNameLength, (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 96,
				(char) TextUtils.indexOf("", "", 0)).intern();
		GETTERMINALNAMEACTION = decodeXor(KeyEvent.keyCodeFromString("") + 21, 117 - TextUtils.indexOf("", '0'),
				(char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 60382)).intern();
		SETPROFILENAMEACTION = decodeTea("",
				ExpandableListView.getPackedPositionType(0L) + 20).intern();
		float scrollFriction = ViewConfiguration.getScrollFriction();
		GETPROFILENAMEACTION = decodeTea("",
				(scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 19).intern();
		GETSSENAMEACTION = decodeXor(16 - (ViewConfiguration.getDoubleTapTimeout() >> 16),
				139 - (ViewConfiguration.getScrollBarSize() >> 8), (char) (33017 - TextUtils.indexOf("", '0', 0, 0)))
				.intern();
		GETPROFILLISTACTION = decodeXor(19 - (android.os.Process.myPid() >> 22), KeyEvent.keyCodeFromString("") + 155,
				(char) (ViewConfiguration.getJumpTapTimeout() >> 16)).intern();
		UNINSTALLSECRETSACTION = decodeTea("",
				22 - (ViewConfiguration.getTouchSlop() >> 8)).intern();
		CHECKVERSIONACTION = decodeXor(TextUtils.getTrimmedLength("") + 18, View.resolveSizeAndState(0, 0, 0) + 174,
				(char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 32623)).intern();
		long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
		float complexToFloat = TypedValue.complexToFloat(0);
		FINALIZEAUTHENTICATION = decodeXor(29 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
				192 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
				(char) (TextUtils.indexOf("", '0', 0) + 43794)).intern();
		AUTHENTICATIONACTION = decodeTea("",
				Color.blue(0) + 20).intern();
		REFUSALACTION = decodeTea("",
				12 - ExpandableListView.getPackedPositionChild(0L)).intern();
		GETTRANSACTIONLISTACTION = decodeTea("",
				View.resolveSizeAndState(0, 0, 0) + 24).intern();
		GETCONTEXTLISTACTION = decodeTea("",
				20 - (KeyEvent.getMaxKeyCode() >> 16)).intern();
		INITAUTHENTICATIONACTION = decodeTea("",
				TextUtils.indexOf("", '0', 0) + 25).intern();
		REVOKEFPACTION = decodeXor((ViewConfiguration.getDoubleTapTimeout() >> 16) + 39,
				220 - View.MeasureSpec.getMode(0), (char) (46721 - (ViewConfiguration.getFadingEdgeLength() >> 16)))
				.intern();
		long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
		float scrollFriction1 = ViewConfiguration.getScrollFriction();
		long elapsedCpuTime1 = android.os.Process.getElapsedCpuTime();
		REGISTERAFACTION = decodeXor(17 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
				260 - (scrollFriction1 > 0.0F ? 1 : scrollFriction1 == 0.0F ? 0 : -1),
				(char) (8944 - (elapsedCpuTime1 < 0L ? -1 : elapsedCpuTime1 == 0L ? 0 : 1))).intern();
		INITREGISTERAFACTION = decodeXor(View.resolveSize(0, 0) + 20, 323 - AndroidCharacter.getMirror('0'),
				(char) (-1 - ImageFormat.getBitsPerPixel(0))).intern();
		NOTIFYACTION = decodeTea("",
				TextUtils.lastIndexOf("", '0') + 13).intern();
		TESTAUTHENTICATIONACTION = decodeTea("",
				24 - ExpandableListView.getPackedPositionType(0L)).intern();
		GETAUTHENTKEYACTION = decodeXor(19 - (ViewConfiguration.getLongPressTimeout() >> 16),
				295 - TextUtils.getTrimmedLength(""), (char) Color.green(0)).intern();
		int challengeKeyLength = 21 - View.resolveSize(0, 0);
		long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
		// This signum compares against -1 rather than 0: a thread time of exactly -1 gives an
		// offset of 315, and any larger value gives 315 - 1 = 314.
		GETCHALLENGEKEYACTION = decodeXor(challengeKeyLength,
				315 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
				(char) TextUtils.getTrimmedLength("")).intern();
		REGISTERPINACTION = decodeTea("",
				16 - ImageFormat.getBitsPerPixel(0)).intern();
		long currentThreadTimeMillis1 = SystemClock.currentThreadTimeMillis();
		USERDATAACTION = decodeTea("",
				(currentThreadTimeMillis1 < -1L ? -1 : currentThreadTimeMillis1 == -1L ? 0 : 1) + 13).intern();
		GETDYNAMICKEYBOARD = decodeTea("",
				24 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)).intern();
		INITENROLMENTACTION = decodeTea("",
				(ViewConfiguration.getFadingEdgeLength() >> 16) + 19).intern();
		// With seedCounter at its default 0, next is 45 and stateCounter becomes 45; since 45 is
		// odd, the branch value is 1 and the block below is skipped.
		int next = seedCounter + 45;
		stateCounter = next % 128;
		if ((next % 2 == 0 ? 0 : 1) == 0) {
			try {
				int length = ((Object[]) null).length;
			} catch (Throwable e) {
				throw e;
			}
		}
	}

	// Decodes a slice of encodedChars by XOR with a position-dependent value and a key char.
	private static String decodeXor(int length, int offset, char key) {
		String str;
		// CounterHolder.count is a static index shared with any other code that uses the same
		// lock; without the lock, two threads decoding at once would advance each other's index.
		synchronized (CounterHolder.lock) {
			char[] cArr = new char[length];
			// Reset because the index is static and still holds the end position of the previous
			// call.
			CounterHolder.count = 0;
			while (CounterHolder.count < length) {
				// The operands are widened to long. At position 0 the product term is 0, so the
				// char is just encodedChars[offset] ^ key; from position 1 on, the low 16 bits of
				// count * xorMultiplier also flip bits.
				cArr[CounterHolder.count] = (char) (encodedChars[CounterHolder.count + offset] ^ CounterHolder.count * xorMultiplier ^ key);
				CounterHolder.count++;
			}
			str = new String(cArr);
		}
		return str;
	}

	// Decrypts the given characters pairwise with 16 TEA rounds and keeps the first length chars.
	private static String decodeTea(String str, int length) {
		// The input length must be even, because each step reads a pair at index and index + 1.
		char[] cArr = (char[]) (str != null ? str.toCharArray() : str);
		String result;
		// LengthHolder.length serves as the shared static pair index, so it is guarded by that
		// class's lock for the same reason as in decodeXor.
		synchronized (LengthHolder.lock) {
			char[] cArr2 = new char[cArr.length];
			LengthHolder.length = 0;
			char[] cArr3 = new char[2];
			while (LengthHolder.length < cArr.length) {
				cArr3[0] = cArr[LengthHolder.length];
				cArr3[1] = cArr[LengthHolder.length + 1];
				// sum starts at 58224 and drops by 40503 after each round; after the 16th round it
				// is 58224 - 16 * 40503 = -589824.
				int sum = 58224;
				for (int round = 0; round < 16; round++) {
					// Precedence groups this as (c0 + sum) ^ ((c0 << 4) + teaKey2) ^ ((c0 >>> 5) +
					// teaKey3). The int result is subtracted and narrowed back to char, so the
					// arithmetic wraps modulo 65536. The second char is updated first, and the
					// next line then uses its new value.
					cArr3[1] -= cArr3[0] + sum ^ (cArr3[0] << 4) + teaKey2 ^ (cArr3[0] >>> 5) + teaKey3;
					cArr3[0] -= cArr3[1] + sum ^ (cArr3[1] << 4) + teaKey0 ^ (cArr3[1] >>> 5) + teaKey1;
					sum -= 40503;
				}
				cArr2[LengthHolder.length] = cArr3[0];
				cArr2[LengthHolder.length + 1] = cArr3[1];
				LengthHolder.length += 2;
			}
			// Only the first length chars are kept; length must not exceed the input length, or
			// the String constructor throws IndexOutOfBoundsException.
			result = new String(cArr2, 0, length);
		}
		return result;
	}

	/**
	 * Fills the XOR table, the XOR multiplier and the four TEA key chars that both decoders read;
	 * the static initializer calls it before its first decode.
	 */
	static void initKeys() {
		encodedChars = new char[]{};
		xorMultiplier = 2964167794095736279L;
		teaKey2 = '\u1a04';
		teaKey3 = '\u10a1';
		teaKey1 = '\ueaae';
		teaKey0 = '\uc84d';
	}
}
