package com.ixrito.cdn.mc.data;

import android.content.Context;

/**
 * Keeps the application context, once, whichever screen starts first: the watch app's singletons
 * (the DataController's link to the phone) are made with it.
 */
public class AppInitializer {

	private static Context context;

	public static synchronized void initialize(Context applicationContext) {
		// Only the first call counts; later contexts are ignored.
		if (context == null) {
			// The application context is kept rather than the caller's, so no activity is held
			// past its life.
			context = applicationContext.getApplicationContext();
		}
	}

	public static Context getContext() {
		return context;
	}
}
