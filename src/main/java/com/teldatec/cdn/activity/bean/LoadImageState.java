/*
 * Tracks one image download: its filename, a status code from the four DOWNLOAD_ constants, the
 * resulting bitmap, the task and the listener. The status starts at pending and changes only
 * through setState. cancelDownload acts only while the status is pending and a task is attached.
 */
package com.teldatec.cdn.activity.bean;

import android.graphics.Bitmap;

import com.teldatec.cdn.activity.utils.DownloadImageTask;
import com.teldatec.cdn.activity.utils.DownloadImageTaskListener;

public class LoadImageState {

    public static final int DOWNLOAD_PENDING = 0;
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_FAIL = 2;
    public static final int DOWNLOAD_CANCEL = 3;

    private String filename;

    /**
     * Expected to hold DOWNLOAD_PENDING through DOWNLOAD_CANCEL (0 to 3), but setState stores any
     * int.
     */
    private int state;

    private Bitmap image;

    private DownloadImageTask downloadtask;

    private DownloadImageTaskListener listener;

    public LoadImageState( String filename ) {
        this.filename = filename;
        state = DOWNLOAD_PENDING;
    }

    /**
     * Does nothing when no task is set or the download has already left the pending status. It
     * does not set DOWNLOAD_CANCEL itself.
     */
    public void cancelDownload() {
        if (downloadtask != null && state == DOWNLOAD_PENDING)
            downloadtask.cancel(true);
    }

    public DownloadImageTask getDownloadtask() {
        return downloadtask;
    }

    public String getFilename() {
        return filename;
    }

    public Bitmap getImage() {
        return image;
    }

    public DownloadImageTaskListener getListener() {
        return listener;
    }

    public int getState() {
        return state;
    }

    public void setDownloadtask( DownloadImageTask downloadtask ) {
        this.downloadtask = downloadtask;
    }

    public void setFilename( String filename ) {
        this.filename = filename;
    }

    public void setImage( Bitmap image ) {
        this.image = image;
    }

    public void setListener( DownloadImageTaskListener listener ) {
        this.listener = listener;
    }

    public void setState( int state ) {
        this.state = state;
    }

}
