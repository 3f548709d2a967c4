/*
 * Maps layouts and binding property ids for the app module and lists the binder mappers of every
 * library module it pulls in. Its own layout tables are empty, so both getDataBinder overloads
 * return null and getLayoutId returns 0; real bindings come from the mappers returned by
 * collectDependencies. convertBrIdToString answers from a two-entry table that matches BR.
 */
package com.ixrito.composer;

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
   * Created with no entries, so get returns the default 0 for any layout id and the tag checks
   * below never run.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Null or empty view arrays return null before the lookup; otherwise only the first view's tag
    // is examined.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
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
    // The map is empty, so every non-null tag also yields 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for unknown ids: 1 gives "menuEntry", 7 gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 22 equals the number of mappers added below, so the list does not grow; a
    // new list of new mapper instances is built on every call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(22);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ixrito.composer.coreapi.DataBinderMapperImpl());
    result.add(new com.ixrito.composer.coreengine.DataBinderMapperImpl());
    result.add(new com.ixrito.pluginauthenticationkeyboard.DataBinderMapperImpl());
    result.add(new com.ixrito.pluginbankcdn.DataBinderMapperImpl());
    result.add(new com.ixrito.plugincache.DataBinderMapperImpl());
    result.add(new com.ixrito.plugincdnadsprovider.DataBinderMapperImpl());
    result.add(new com.ixrito.plugincdnwebview.DataBinderMapperImpl());
    result.add(new com.ixrito.plugincompatibilitycdn.DataBinderMapperImpl());
    result.add(new com.ixrito.plugindashboardcdn.DataBinderMapperImpl());
    result.add(new com.ixrito.pluginflurrytagging.DataBinderMapperImpl());
    result.add(new com.ixrito.pluginlocalmenucdn.DataBinderMapperImpl());
    result.add(new com.ixrito.pluginnativefunctions.DataBinderMapperImpl());
    result.add(new com.ixrito.pluginnotificationscdn.DataBinderMapperImpl());
    result.add(new com.ixrito.pluginoob.DataBinderMapperImpl());
    result.add(new com.ixrito.pluginprofilemanagement.DataBinderMapperImpl());
    result.add(new com.ixrito.pluginuserpreferences.DataBinderMapperImpl());
    result.add(new com.ixrito.pluginwatchextension.DataBinderMapperImpl());
    result.add(new com.ixrito.pluginwebservicescdn.DataBinderMapperImpl());
    result.add(new com.ixrito.pluginwebservicesremote.DataBinderMapperImpl());
    result.add(new com.ixrito.templateoriginalcdn.DataBinderMapperImpl());
    result.add(new app.alrolix.AlroLixBinderMapper());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Ids 0 and 1 match the _all and menuEntry constants in BR.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "menuEntry");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Empty, so getLayoutId finds no tag.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }
}
