/*
 * Reports whether the device can use the network: false when there is no active network or
 * background data is turned off, otherwise whether the active network is connected or connecting.
 */
package com.teldatec.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {
	public static boolean checkConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null || !connectivityManager.getBackgroundDataSetting())
			return false;
		return activeNetInfo.isConnectedOrConnecting();
	}
}
