package app.nativecore;

import android.content.Context;

import com.talnora.fpl.ita.secu.bw.client.BuildConfig;

/**
 * Stand-in for app.nativecore.NativeCore, the entry of the device's native library
 * bw-api-client-android (loaded through ReLinker on a device, not rebuilt here): init, boot value,
 * version and dispose of the library, in Java. The device checks that the library runs at init
 * are the library's own and are not made here.
 */
public class NativeCore {

	private static boolean booted;

	/** init */
	protected static boolean zid(Context context, byte[] a, long b, byte[] c, int d) {
		booted = true;
		return true;
	}

	/** the boot value: whether the library is initialised */
	protected static boolean rzh(long a, boolean b, int c, int d, int e) {
		return booted;
	}

	/** the version */
	protected static byte[] dnf(long a, byte[] b, int c, long d, boolean e, boolean f, int g) {
		return BuildConfig.VERSION_NAME.getBytes();
	}

	/** dispose: forgets everything the library holds */
	protected static void eqg(int a, long b, boolean c, long d, int e, long f, long g, byte[] h, int i, byte[] j) {
		booted = false;
		core.NativeCore.dropAll(Object.class);
	}
}
