package app.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import app.ui.helper.ViewHelper;
import app.ui.helper.ViewWrapper;

/**
 * The content holder used in {@link app.ui.adapter.EfficientListAdapter}.
 * Views of the root view may be found by {@link #findViewById(int)} or {@link #get(int)}.
 */
public abstract class BaseHolder<TContent> {

    /**
     * Created lazily by getViewHelper or by setRootView; either way bound to the current root
     * view.
     */
    private ViewHelper mViewHelper;
    private View mRootView;

    private int mSizeList;
    private int mRootLayoutInflate;

    protected View findViewById(int id) {
        return getViewHelper().findView(id);
    }

    protected ViewWrapper get(int id) {
        return getViewHelper().getWrapper(id);
    }

    /**
     * Null until the adapter has set a root view.
     */
    protected Context getContext() {
        View v = mRootView;
        return v != null ? v.getContext() : null;
    }

    /**
     * Returns the layout id used to inflate root view.
     *
     * @return Layout id for root view inflation, {@code 0} by default
     */
    public int getRootLayoutInflate() {
        return mRootLayoutInflate;
    }

    protected View getRootView() {
        return mRootView;
    }

    /**
     * Refreshed by the adapter to its item count on every bind.
     */
    protected int getSizeList() {
        return mSizeList;
    }

    protected ViewHelper getViewHelper() {
        if (mViewHelper == null) {
            mViewHelper = new ViewHelper(mRootView);
        }
        return mViewHelper;
    }

    /**
     * Set the layout id used to inflate root view.
     *
     * @param layoutId Layout id for root view inflation
     */
    void setRootLayoutInflate(int layoutId) {
        mRootLayoutInflate = layoutId;
    }

    /**
     * An existing helper is kept; it drops its cached views only when given a different, non-null
     * view.
     */
    public void setRootView(View rootView) {
        mRootView = rootView;
        ViewHelper helper = mViewHelper;
        if (helper == null) {
            mViewHelper = new ViewHelper(rootView);
        } else {
            helper.setView(rootView);
        }
    }

    /**
     * Package-private so only the adapter sets size and layout id.
     */
    void setSizeList(int sizeList) {
        mSizeList = sizeList;
    }

    /**
     * Callback for setting a content on the root view of this holder.
     *
     * @param resources the resources
     * @param position  the position
     * @param content   the content
     */
    public abstract void setContent(final Resources resources, final int position,
                                    final TContent content);

}
