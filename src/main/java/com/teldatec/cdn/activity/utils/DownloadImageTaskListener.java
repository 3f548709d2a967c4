/*
 * No-argument callback that DownloadImageTask invokes after a download ends.
 */
package com.teldatec.cdn.activity.utils;

public interface DownloadImageTaskListener {
	public void onDownloadImageFinish();
}
