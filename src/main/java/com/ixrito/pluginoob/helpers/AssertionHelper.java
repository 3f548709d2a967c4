package com.ixrito.pluginoob.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * These checks throw only in builds with FLAG_DEBUGGABLE set. In other builds they do nothing, so
 * callers must not depend on them for control flow.
 */
public class AssertionHelper {
	
	private AssertionHelper() {}
	
	// Used for development, build with the debug flag activated... 
	public static void assertFalse(Context context, boolean value) {
	
		// A nonzero masked flag means the application is debuggable.
		final boolean isDebuggable = 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
		
		if (isDebuggable) {
			if (value) throw new RuntimeException("AssertionHelper.assertFalse() FAILED!");
		}
	}

	// Used for development, build with the debug flag activated...
	public static void assertTrue(Context context, boolean value) {
	
		final boolean isDebuggable = 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
		
		if (isDebuggable) {
			if (!value) throw new RuntimeException("AssertionHelper.assertTrue() FAILED!");
		}
	}
}
