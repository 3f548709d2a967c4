/*
 * Resolves data-binding classes for this module's layouts and chains to the binding mappers of its
 * dependencies. The tag-to-layout table is empty, so getLayoutId returns 0 for any tag. Both
 * getDataBinder overloads return null after an optional tag check, which leaves binding to the
 * mappers from collectDependencies.
 */
package app.alrolix;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlroLixBinderMapper extends DataBinderMapper {
    // layouts whose root view must carry a binding tag
    private static final SparseIntArray tagRequiredIds = new SparseIntArray(0);
  
    @Override
    public List<DataBinderMapper> collectDependencies() {
      List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
      result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      result.add(new com.ixrito.composer.coreapi.DataBinderMapperImpl());
      return result;
    }
  
    @Override
    public String convertBrIdToString(int id) {
      return BrIdLookup.brIdNames.get(id);
    }
  
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
      // SparseIntArray.get returns 0 for a missing key, so only a layout mapped to a positive
      // value demands a tag; nothing is put in this table here.
      boolean isTaggedLayout = tagRequiredIds.get(layoutId) > 0;
      if (isTaggedLayout && (view.getTag() == null)) {
        throw new RuntimeException("view must have a tag");
      }
      return null;
    }
  
    @Override
    public int getLayoutId(String tag) {
      if (tag == null) {
        return 0;
      }
      Integer tmpVal = LayoutIdLookup.layoutIds.get(tag);
      return tmpVal == null ? 0 : tmpVal;
    }
  
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
      if(views == null ||
          views.length == 0) {
        return null;
      }
      boolean isTaggedLayout = tagRequiredIds.get(layoutId) > 0;
      // Only the first view of a multi-root layout is checked for the tag.
      if (isTaggedLayout && (views[0].getTag() == null)) {
        throw new RuntimeException("view must have a tag");
      }
      return null;
    }
  
    private static class BrIdLookup {
      static final SparseArray<String> brIdNames = new SparseArray<String>(1);
      static {
        // Id 0 maps to "_all"; any other id yields null from SparseArray.get.
        brIdNames.put(0, "_all");
      }
    }
  
    private static class LayoutIdLookup {
      static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
    }
  }
