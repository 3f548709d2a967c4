/*
 * Declares static native entry points that a native library implements through JNI, with no Java
 * state and with each call passing straight through to native code.
 */
package mat;

public class NativeHelper {

	protected static native boolean bny(boolean now, long limit, int scans, boolean strict, boolean forceUpdate);

	protected static native long fyg(byte[] source, byte[] target, int span, int sweep);

	protected static native byte[] hop(int mode, byte[] a, byte[] b, byte[] c, int levels, long maxed, boolean form);

	protected static native boolean ien();

	/**
	 * Eleven parameters arrive in a fixed order. The adjacent booleans add, advance and unsigned,
	 * and the adjacent ints chunk and chunkCount, can be swapped without a compile error.
	 */
	protected static native void disposeConfidentialData(long offset, long span, boolean add, boolean advance, boolean unsigned, int levels, long laneIdx, int chunk, int chunkCount, byte[] lane, int strInd);

	protected static native void kmy(boolean spin);

	protected static native int lhf(byte[] left, byte[] right);

	/**
	 * The raw Class parameter means any Class object is accepted without a generic check at
	 * compile time.
	 */
	protected static native void registerExceptions(Class callClazz, byte[] clazz, long clazzLoader, byte[] id, byte[] domain, byte[] mensaje);

	protected static native long qkg(int mode, long offset, boolean global, byte[] buffer, byte[] buffer2, long limit, int samples, long cut, long nanos, int messages);

	protected static native byte[] rom(boolean spin);

	protected static native byte[] tqg(int index);

	protected static native int ymp(long target, byte[] aflat);
}
