/*
 * Maps this module's layouts and binding property ids for Android data binding, and chains to the
 * base adapters' mapper and the core API's mapper so their layouts resolve too. Its own lookup
 * tables hold no layouts, so every layout query here yields 0 or null and real bindings must come
 * from the chained mappers; the only property id it names is 0, as "_all".
 */
package com.ixrito.pluginflurrytagging;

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
 * DataBinder Mapper used to link data and components.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Empty, so get() on it returns the default 0 for any layout id.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Sized for the two dependency mappers added below.
    ArrayList<DataBinderMapper> dataBinderList = new ArrayList<DataBinderMapper>(2);
    // We add the base adapters and CDN core data binders
    dataBinderList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    dataBinderList.add(new com.ixrito.composer.coreapi.DataBinderMapperImpl());
    return dataBinderList;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Always 0 because the lookup is empty, so the tag check is skipped and null is returned.
    final int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
    // A null or empty array returns null before view[0] would be read.
    if(view == null || view.length == 0) {
      return null;
    }
    final int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The map is empty, so any non-null tag also yields 0.
    final Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Returns "_all" for id 0 and null for any other id, including 1 (menuEntry).
    return InnerBrLookup.sKeys.get(id);
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap(0);

  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray(1);

    static {
      sKeys.put(0, "_all");
    }
  }
}
