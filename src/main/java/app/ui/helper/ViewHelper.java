/*
 * Looks up views by id under a root view and caches each result, misses included, as a ViewWrapper
 * so repeated lookups skip findViewById; replacing the root clears the cache.
 */
package app.ui.helper;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Finds views by id in a root view and caches them.
 */
public class ViewHelper {

    private SparseArray<ViewWrapper> viewCache = new SparseArray<ViewWrapper>();
    private View view;
    private WeakReference<Activity> activityRef;

    public ViewHelper(View view) {
        this.view = view;
    }

    public void clear() {
        viewCache.clear();
    }

    public View findView(int id) {
        return getWrapper(id).getView();
    }

    public ViewWrapper getWrapper(int id) {
        ViewWrapper v = viewCache.get(id);
        // A missing view is cached as a wrapper around null, so later lookups return null without
        // searching again until the cache is cleared.
        if (v == null) {
            View item = null;
            if (view != null) {
                item = view.findViewById(id);
            } else if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    item = activity.findViewById(id);
                }
            }
            v = new ViewWrapper(item);
            viewCache.put(id, v);
        }
        return v;
    }

    public void setView(View view) {
        // A null root is ignored and the same root keeps the cache; only a different root replaces
        // it and drops every cached wrapper.
        if (view != null && !view.equals(this.view)) {
            this.view = view;
            clear();
        }
    }

}
