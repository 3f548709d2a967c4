/*
 * Downloads images over HTTP in a background AsyncTask, in one of two modes chosen by the
 * constructor. With an ImageView, it fetches the single URL passed to execute, sets the decoded
 * bitmap on the view in onPostExecute and then calls the task's listener. With a LoadImageState,
 * it works through a list of entries: it downloads each pending entry (state 0), marks it 1 when a
 * bitmap decodes or 2 when it fails, and publishes it so that entry's own listener is called on
 * the UI thread. addImageState can append entries while the loop runs; the list, the entry states
 * and isRunning are coordinated by locking on the list itself.
 */
package com.teldatec.cdn.activity.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.bean.LoadImageState;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadImageTask extends AsyncTask<String, LoadImageState, Bitmap> {

	ImageView imgView;
	/**
	 * Null in single-image mode; in list mode it is also the monitor shared by the worker loop,
	 * addImageState and onCancelled.
	 */
	List<LoadImageState> imgStateList;
	DownloadImageTaskListener listener;
	/**
	 * Set true when doInBackground starts, and cleared when no pending entry remains, on cancel
	 * and in onPostExecute.
	 */
	boolean isRunning = false;
	
	/**
	 * Returns the first entry still at state 0, or null; iterating under the lock keeps a
	 * concurrent addImageState from changing the list mid-scan.
	 */
	private LoadImageState getNextImageStateToDownload(){
		synchronized (imgStateList) {
			for(LoadImageState state : imgStateList){
				if(state.getState() == 0){
					return state;
				}
			}
			return null;
		}

	}
	
	/**
	 * Same scan as above, but it also ends the running phase when nothing is pending, so the
	 * worker loop's exit and the refusal of new entries happen together.
	 */
	private boolean hasImageToDownload(){
		synchronized (imgStateList) {
			for(LoadImageState state : imgStateList){
				if(state.getState() == 0){
					return true;
				}
			}

			// Cleared under the same lock so addImageState refuses images once the worker stops.
			isRunning = false;
			return false;
		}

	}
	
	/**
	 * Single-image mode: imgStateList stays null, so addImageState always returns false and
	 * onPostExecute handles the result.
	 */
	public DownloadImageTask(ImageView imgView, DownloadImageTaskListener listener){
		this.imgView = imgView;
		this.listener = listener;
	}
	
	/**
	 * List mode: the URL given to execute is not used here, because each entry's own filename is
	 * fetched.
	 */
	public DownloadImageTask(LoadImageState loadImageState, DownloadImageTaskListener listener){
		imgStateList = new ArrayList<LoadImageState>();
		synchronized (imgStateList) {
			this.imgStateList.add(loadImageState);			
			this.listener = listener;
		}

	}
	
	
	/**
	 * Accepts an entry only while the worker loop is live; before doInBackground sets isRunning,
	 * after cancel or once the list is drained it returns false and the entry is not queued.
	 */
	public boolean addImageState(LoadImageState imgState){
		boolean result = true;
		if(imgStateList != null){
			synchronized (imgStateList) {
				if(isCancelled() || isRunning == false){
					result = false; 
				}else{
					imgStateList.add(imgState);
				}
			}
		}else{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * On API 11 and above this runs on the shared thread pool, so several tasks can download at
	 * once instead of queuing one after another.
	 */
	public void executeWithThreadPool(String url) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	    } else {
	        execute(url);
	    }
	}

	/**
	 * Read without the lock, so the value may already be stale when the caller uses it.
	 */
	public boolean getIsRunning(){
		return isRunning;
	}
	
	@Override
	protected void onCancelled() {
		// Single-image tasks have no state list to lock on
		if(imgStateList == null){
			isRunning = false;
			super.onCancelled();
			return;
		}
		// Clearing the flag under the list lock stops addImageState from queuing an entry that no
		// loop will process.
		synchronized (imgStateList) {
			isRunning = false;
			super.onCancelled();
		}

	}

	@Override
	protected Bitmap doInBackground(String... arg0) {
		Bitmap bm = null;
		String imgPath = arg0[0];
		HttpURLConnection connection = null;
		// Until this point addImageState rejects entries, even for a task that has already been
		// started.
		isRunning = true;
		
		if(imgStateList != null && imgStateList.size() > 0){
			LoadImageState imgState = null; 
			// The condition is re-evaluated after each download, so entries added meanwhile are
			// picked up; the loop ends when none is at state 0.
			while(!isCancelled() && hasImageToDownload()){
				imgState = getNextImageStateToDownload();
				if(imgState != null && imgState.getState() == 0){
					connection = null;
					try {
						connection = (HttpURLConnection) new URL(imgState.getFilename()).openConnection();
						connection.setConnectTimeout(5000); // 5sc 
						connection.setReadTimeout(1000 * 30); // 30sc
						bm = BitmapFactory.decodeStream(connection.getInputStream());
						// The result is applied under the lock and only if not cancelled, so a
						// cancelled task neither changes states nor calls listeners.
						synchronized (imgStateList) {
							if(!isCancelled()){
								if(bm != null){
									if(imgState != null){
										imgState.setImage(bm);
										imgState.setState(1);
									}
								}else{
									if(imgState != null){
										imgState.setState(2);
									}
								}
								// Delivered to onProgressUpdate on the UI thread, where the
								// entry's listener is called.
								publishProgress(imgState);
							}
						}
					} catch (Exception e) {
						TeldatecLog.e("DownloadImageTask", "[DownloadImageTask] " + e.getMessage());
						TeldatecLog.w(e);
						synchronized (imgStateList) {
							if(!isCancelled()){
								if(imgState != null){
									imgState.setState(2);
								}
								publishProgress(imgState);
							}
						}
					}finally{
						if(connection != null){
							connection.disconnect();
						}
					}
				}

			}
			if(isCancelled() == true){
				TeldatecLog.v("DownloadImageTask", "["+this+"]end cancel ("+imgStateList.size()+") ");
				// Entries never attempted are moved from 0 to 3, so they differ from downloaded
				// (1) and failed (2) entries.
				synchronized (imgStateList) {
					for(LoadImageState state : imgStateList){
						if(state.getState() == 0){
							state.setState(3);
						}
					}
				}

			}
		}else if (!isCancelled()) {
			// Single-image mode: any failure, including a stream that does not decode, leaves bm
			// null.
			try {
				connection = (HttpURLConnection) new URL(imgPath).openConnection();
				connection.setConnectTimeout(5000); // 5sc 
				connection.setReadTimeout(1000 * 30); // 30sc
				bm = BitmapFactory.decodeStream(connection.getInputStream());
			} catch (Exception e) {
				TeldatecLog.e("DownloadImageTask", "[DownloadImageTask] " + e.getMessage());
				TeldatecLog.w(e);
				bm = null;
			}finally{
				if(connection != null){
					connection.disconnect();
				}
			}
		}
		
		// In list mode bm holds only the last decoded image; onPostExecute ignores it because each
		// entry carries its own bitmap.
		return bm;
	}
		
	@Override
	protected void onProgressUpdate(LoadImageState... values) {
		// Calls the listener stored on the published entry, not the task's own listener.
		values[0].getListener().onDownloadImageFinish();
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		isRunning = false;
		// Only single-image mode notifies the task listener here, even when result is null; list
		// mode already notified per entry.
		if(imgStateList == null || imgStateList.size() == 0){
			if(result != null){
				if(imgView != null){
					imgView.setImageBitmap(result);
				}
			}
			listener.onDownloadImageFinish();
		}
	}

	
};
