/*
 * Declares static native entry points whose bodies come from a native library through JNI, so the
 * Java side holds no state and does no work of its own. Every method is protected static, so only
 * code in the lvy package or a subclass can call it, and arguments cross as primitives and byte
 * arrays. A call made before a native implementation is bound throws UnsatisfiedLinkError.
 */
package lvy;

/**
 * No constructor is declared, so the compiler supplies a public no-argument one; no instance is
 * needed because every member is static. A subclass can hide these methods but cannot override
 * them, and a call through a subclass name still reaches the implementation bound to this class.
 */
public class ouj {

	/**
	 * The native side binds to each method by package, class and method name, and it reads the
	 * arguments in the declared order and types. Renaming, moving, reordering or retyping any
	 * declaration here therefore puts it out of step with the library.
	 */
	protected static native void apr(byte[] buffer);

	protected static native int bcv(int mode, boolean reset, byte[] data, long offset, int length);

	/**
	 * The four leading byte arrays are adjacent and share one type, so swapping two of them still
	 * compiles and fails only at run time.
	 */
	protected static native void bwf(byte[] buffer, byte[] tempA, byte[] tempB, byte[] source, boolean flag, long position, int length, byte[] dest);

	protected static native int cva(boolean flag, byte[] buffer);

	/**
	 * The declaration does not promise that the returned array is non-null.
	 */
	protected static native byte[] ezj(int length, boolean zeroed, int alignment);

	/**
	 * The four booleans that follow the first one sit next to each other. A mix-up among them is
	 * not caught by the compiler.
	 */
	protected static native boolean fcp(boolean confirm, boolean backup, boolean nested, boolean clone, long timestamp, byte[] record, int start, int end, boolean strict, int signature);

	protected static native long fgt(boolean reset);

	protected static native boolean gzz(long start, boolean includeStart, boolean descending, long target);

	protected static native byte[] ibe(int rounds, boolean hashBefore, boolean hashAfter, boolean salted, byte[] encoded, byte[] cached, boolean reuse, long otherEncoded);

	protected static native byte iii(long sizeA, long sizeB);

	protected static native void ivk(long signature, boolean keepCache, int priority, boolean silent, boolean retry, int retries);

	protected static native boolean jhz(int id, boolean prepared, boolean reserved, boolean flush);

	protected static native boolean kgo(int algorithm, byte[] key, int keyLength, byte[] certificate, boolean includeMetadata);

	protected static native void kkv(boolean highPriority, int delay, long id, boolean large, byte[] options, long timeout);

	protected static native int lcg(long start, long end, boolean inclusive, long step);

	protected static native long nht(boolean timed, byte[] alpha, boolean bigEndian, byte[] seed, long threshold, byte[] padding);

	protected static native void ntn(byte[] alpha, long offset, boolean append, byte[] beta, byte[] gamma);

	protected static native byte[] nva(boolean even, byte[] payload, long oddPayload, boolean flag, int size);

	protected static native boolean oay(byte[] a, boolean strict, long tag, int flags, long puid, byte[] secondary, int depth, boolean flag, long limit);

	protected static native long ooi(byte[] a, boolean flag, int counter, long seed, boolean state, long offset, byte[] secondary, boolean flag2, long xor);

	protected static native byte qtx(long size, long runs, long localLimit);

	protected static native byte[] ril();

	protected static native long tcp(int size, int inlineFlag, boolean useContext, int a, long b, boolean useLimit, byte[] payload);

	protected static native long vwo(byte[] source, int flags, long byteOffset, byte[] target);

	protected static native byte[] wee(long counter, int flags, byte[] name, boolean verbose, byte[] extra, byte[] trailer, byte[] time, int hash);

	protected static native long xbs(long a, long b, byte[] co, int len2, int delta, long format, long bufferSize, byte[] extra, boolean strict, int tmp, int counter);

	protected static native int yuq(boolean swap, boolean allowNull, byte[] left, byte[] right, int weight, boolean trim, boolean allowNegative, boolean inclusive);

	protected static native boolean zna(int priority, byte[] a, boolean spinLock, long retries, int attempts, int charBroad, long locale, byte[] first, byte[] second);

	protected static native void zvp(long a, boolean globalScope, boolean force);

}
