/*
 * Data binding mapper for a module with no binding layouts of its own. Its lookup tables are
 * empty, so getDataBinder returns null for any layout, getLayoutId returns 0 for any tag, and
 * convertBrIdToString knows only id 0. collectDependencies names the androidx base adapters mapper
 * and the core API mapper so binding lookups can reach them.
 */
package com.ixrito.pluginwebservicesremote;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DataBinderMapper to map with layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Empty table; SparseIntArray.get returns 0 for an unknown key, so localizedLayoutId is 0 and
     * the tag checks below are never reached.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent,
            View view,
            int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // Null tells the data binding framework this mapper has no binding for the layout.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent,
            View[] views,
            int layoutId) {
        // Returns early so views[0] is never read from a null or empty array.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first view's tag is checked.
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag maps to 0, the same value as an unknown tag.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal != null ? tmpVal : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for unregistered ids; for example id 1, listed as menuEntry
        // in BR, gives null because only 0 is put below.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 2 matches the two mappers added below.
        ArrayList<DataBinderMapper> result = new ArrayList<>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.ixrito.composer.coreapi.DataBinderMapperImpl());
        return result;
    }

    /**
     * Nested holder classes are initialized on first use, so the static block runs only when
     * convertBrIdToString is first called.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<>(1);

        static {
            sKeys.put(0, "_all");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<>(0);
    }
}
