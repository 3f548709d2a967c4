package app.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import app.ui.helper.ViewHelper;
import app.ui.helper.ViewWrapper;

/**
 * The content holder used in {@link app.ui.adapter.EfficientListAdapter} whose content
 * binding also decides whether the item is enabled.
 * Views of the root view may be found by {@link #findViewById(int)} or {@link #get(int)}.
 */
public abstract class ContentHolder<TContent> extends BaseHolder<TContent> {

    /**
     * Own root view and helper, separate from the base class fields; every accessor and
     * setRootView below is overridden to use these.
     */
    private ViewHelper viewHelper;
    private View rootView;

    @Override
    public View findViewById(int id) {
        return getViewHelper().findView(id);
    }

    @Override
    public ViewWrapper get(int id) {
        return getViewHelper().getWrapper(id);
    }

    @Override
    public Context getContext() {
        View v = rootView;
        return v != null ? v.getContext() : null;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public ViewHelper getViewHelper() {
        if (viewHelper == null) {
            viewHelper = new ViewHelper(rootView);
        }
        return viewHelper;
    }

    /**
     * Callback for setting a content on the root view of this holder.
     *
     * @param resources the resources
     * @param position  the position
     * @param content   the content
     * @return {@code true} if the item should be enabled (default),
     * or {@code false} if you want the items to be disabled.
     */
    public abstract boolean bindContent(final Resources resources, final int position,
                                        final TContent content);

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setContent(Resources resources, int position, TContent content) {
        // The enabled flag is dropped here; the adapter calls bindContent directly to record it.
        // Being final, this always routes to bindContent.
        bindContent(resources, position, content);
    }

    /**
     * Same rule as the base class: the existing helper is reused and its cache cleared only on a
     * new non-null view.
     */
    @Override
    public void setRootView(View rootView) {
        this.rootView = rootView;
        ViewHelper helper = viewHelper;
        if (helper == null) {
            viewHelper = new ViewHelper(rootView);
        } else {
            helper.setView(rootView);
        }
    }
}
