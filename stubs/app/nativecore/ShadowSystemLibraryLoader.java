package app.nativecore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's copy of the native library bw-api-client-android (not rebuilt here), as
 * its loader finds it: a Robolectric shadow of ReLinker's SystemLibraryLoader, whose loadLibrary is
 * System.loadLibrary (switched on for every run in robolectric.properties). The library's Java
 * stand-ins (NativeCore here, core, app.nativeengine, sxt, nativereport and the shadows of out and
 * mat) are on the class path, so loading that one library succeeds; any other library loads as
 * before. Without this shadow ReLinker finds no libbw-api-client-android.so and the load fails, as
 * on a device without the library.
 */
@Implements(className = "com.getkeepsafe.relinker.SystemLibraryLoader")
public class ShadowSystemLibraryLoader {

	@Implementation
	protected void loadLibrary(String libraryName) {
		// ReLinker's loader passes every name to System.loadLibrary; only this one name is skipped
		// here.
		if (!"bw-api-client-android".equals(libraryName)) {
			System.loadLibrary(libraryName);
		}
	}
}
