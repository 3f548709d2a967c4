/*
 * Caches up to 25 LoadImageState entries keyed by filename and starts their downloads through
 * DownloadImageTask. loadImgWithName is the entry point: it returns a known state, or calls
 * addImage and returns null for an unknown or cancelled filename. addImage evicts the
 * earliest-added key once the cache is full, gives the state to the current task or starts a new
 * one on the thread pool, and appends the key to keyList, which sets the eviction order.
 * cleanCache and cleanPendingImage cancel the current task, then drop all entries or only the
 * pending ones.
 */
package com.teldatec.cdn.activity.bean;

import com.teldatec.cdn.activity.utils.DownloadImageTask;
import com.teldatec.cdn.activity.utils.DownloadImageTaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageLoader {

    private Map<String, LoadImageState> imageCache = new HashMap<>();

    private static final int MAX_CACHE_SIZE = 25;

    /**
     * Liste contenant les clés des images dans le cache
     */
    private List<String> keyList = new ArrayList<>();

    /**
     * One shared task that receives new states while it accepts them. It is replaced only when it
     * refuses one.
     */
    private DownloadImageTask imageTask;

    public ImageLoader() {
    }

    private void addImage( String filename, DownloadImageTaskListener listener ) {

        LoadImageState state = new LoadImageState(filename);
        state.setListener(listener);

        // When full, the oldest key is cancelled and evicted before the new state is added.
        // Re-adding a cancelled filename moves its key to the end of keyList, so the list holds
        // no duplicates.
        if (imageCache.size() >= MAX_CACHE_SIZE) {
            String imageRemoved = keyList.get(0);
            LoadImageState liState = imageCache.get(imageRemoved);
            liState.cancelDownload();
            imageCache.remove(imageRemoved);
            keyList.remove(0);
        }

        if (imageTask == null) {
            imageTask = new DownloadImageTask(state, listener);
            imageTask.executeWithThreadPool(filename);
        } else {
            // A false return means the running task will not take this state, so a fresh task is
            // started just for this filename.
            if (!imageTask.addImageState(state)) {
                imageTask = new DownloadImageTask(state, listener);
                imageTask.executeWithThreadPool(filename);
            }
        }

        imageCache.put(filename, state);
        // Removing the key before appending it moves a reloaded filename to the newest position,
        // so it is the last to be evicted.
        keyList.remove(filename);
        keyList.add(filename);
    }

    public void cleanCache() {
        if (imageTask != null)
            imageTask.cancel(true);
        for (String key : keyList)
            imageCache.remove(key);
        keyList.clear();
    }

    public void cleanPendingImage() {
        if (imageTask != null)
            imageTask.cancel(true);
        // The loop reads keyList while removals go to a copy, which avoids modifying the list
        // being iterated. Only pending entries are dropped; succeeded, failed and cancelled ones
        // stay cached.
        List<String> cleanedKeyList = new ArrayList<>();
        cleanedKeyList.addAll(keyList);
        for (String key : keyList) {
            if (imageCache.get(key).getState() == LoadImageState.DOWNLOAD_PENDING) {
                imageCache.remove(key);
                cleanedKeyList.remove(key);
            }
        }
        keyList = cleanedKeyList;
    }

    public LoadImageState loadImgWithName( String filename, DownloadImageTaskListener listener ) {
        LoadImageState state = imageCache.get(filename);
        // A pending, successful or failed state is returned as it is, so callers check getState. A
        // cancelled state is re-queued like a new file, and null tells the caller that a download
        // has just started.
        if (state == null || state.getState() == LoadImageState.DOWNLOAD_CANCEL) {
            addImage(filename, listener);
            return null;
        } else {
            return state;
        }
    }

}
