package com.ixrito.pluginwatchextension.helpers;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.ixrito.composer.coreapi.plugin.BasePlugin;

/**
 * What the watch needs to know about the phone.
 */
public class WatchHelper {

	/**
	 * The fine location permission, the one GetCashMachinesFromGeolocCommand decides on.
	 */
	public static boolean hasGeolocGranted() {
		// Only PERMISSION_GRANTED counts, so a denied permission and one never asked for both give
		// false.
		return ContextCompat.checkSelfPermission(BasePlugin.getPluginContext().getApplication(),
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
}
