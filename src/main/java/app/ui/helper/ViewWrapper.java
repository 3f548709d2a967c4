/*
 * Holds a view that may be null and forwards equality, hashing and text to it, so a wrapper
 * matches another wrapper of the same view or the bare view itself.
 */
package app.ui.helper;

import android.view.View;

/**
 * Wraps a possibly missing view.
 */
public class ViewWrapper {

    private View view;

    public ViewWrapper(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    @Override
    public boolean equals(Object o) {
        View view = this.view;
        // A wrapper around null equals nothing, not even itself.
        if (view != null) {
            if (o instanceof ViewWrapper) {
                return view.equals(((ViewWrapper) o).getView());
            } else if (o instanceof View) {
                return view.equals(o);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        View view = this.view;
        // Without a view, falls back to the wrapper's identity hash.
        return view != null ? view.hashCode() : super.hashCode();
    }

    @Override
    public String toString() {
        View view = this.view;
        return view != null ? view.toString() : super.toString();
    }

}
