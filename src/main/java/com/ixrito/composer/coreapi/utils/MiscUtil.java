package com.ixrito.composer.coreapi.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;

import com.ixrito.composer.coreapi.plugin.BasePlugin;

public final class MiscUtil {

	private MiscUtil(){}

	private static boolean firstConditionStep(final String urlStr) {
		// Only these three scheme prefixes are accepted without further checks.
		return urlStr.startsWith("native:") || urlStr.startsWith("tel:") || urlStr.startsWith("mailto:");
	}

	/**
	 * Validates that a string is indeed a valid URL
	 * @param urlStr String to be checked as URL
     * @return	boolean showing the whether string is a valid URL
	 */
	public static boolean isValidHttpUrl(final String urlStr) {
		// Any string that is not both an http and an https URL passes the first clause, so in
		// practice the WEB_URL pattern decides the result.
		return (!URLUtil.isHttpUrl(urlStr) || !URLUtil.isHttpsUrl(urlStr)) && Patterns.WEB_URL.matcher(urlStr).matches();
	}

	public static void openExternalUrl(final String urlStr) {
		// When strUrlToUri returns null, there is nothing to open.
		final Uri uri = MiscUtil.strUrlToUri(urlStr);
		if (uri == null) {
			return;
		}
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK is required because the activity is started from the Application context, not
		// from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BasePlugin.getPluginContext().getApplication().startActivity(intent);
	}

	private static boolean secondConditionStep(final String urlStr) {
		return urlStr.startsWith("sms:") || isValidHttpUrl(urlStr);
	}

	@Nullable
	public static Uri strUrlToUri(@Nullable final String urlStr) {
		if (TextUtils.isEmpty(urlStr) || !firstConditionStep(urlStr) && !secondConditionStep(urlStr)) {
			return null;
		} else {
			return Uri.parse(urlStr);
		}
	}

}
