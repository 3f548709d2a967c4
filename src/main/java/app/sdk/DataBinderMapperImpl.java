/*
 * Supplies an Android data binding mapper with no layouts of its own. Layout lookups give 0,
 * binder requests give null, and the only named binding id is 0, as "_all". Its one dependency is
 * the base adapters mapper.
 */
package app.sdk;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * The array is empty, so get() returns its default 0 for any layout id, and the tag checks
     * below never throw.
     */
    private static final SparseIntArray tagCounts = new SparseIntArray(0);

    /**
     * The JVM initializes a nested holder class only on first access, so each table is built when
     * it is first read.
     */
    private static class LayoutIdMap {
        static final HashMap<String, Integer> layouts = new HashMap<>(0);
    }

    private static class BrIdNames {
        static final SparseArray<String> names = new SparseArray<>(1);

        static {
            names.put(0, "_all");
        }
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> dependencies = new ArrayList<>(1);
        dependencies.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return dependencies;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = LayoutIdMap.layouts.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return BrIdNames.names.get(localId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A view without a tag is rejected only for layouts with a tag count; none are registered,
        // so the code falls through to null.
        if (views != null && views.length != 0 && tagCounts.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (tagCounts.get(layoutId) > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }
}
