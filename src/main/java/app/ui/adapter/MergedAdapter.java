/*
 * Flattens child adapters into one list in which each child's block begins with a header row whose
 * item and view come from dataAdapter at that child's index, so dataAdapter needs an entry for
 * every added child. Each method resolves a flat position by walking the children in order and
 * subtracting each block size (item count plus one). View type 0 is kept for headers and item
 * types are shifted past it, and enabled state depends only on whether a row is a header.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dynamic adapter list merging the basic adapters and used in {@link AdapterView}.
 * Each merged adapter is preceded by a header item taken from the data adapter.
 * Warning: use only if multiple and total count items of adapters is not too large,
 * otherwise use custom adapter.
 */
public class MergedAdapter<T> extends BaseAdapter {

    /**
     * Insertion order sets both block order and the dataAdapter index used for each header.
     */
    private final List<Adapter> adapters = new ArrayList<Adapter>();
    private final ArrayAdapter<T> dataAdapter;
    private boolean headerEnabled = false;
    private boolean itemEnabled = true;
    private boolean sharedViewTypes = false;

    public MergedAdapter(Context context, ArrayAdapter<T> dataAdapter) {
        this.dataAdapter = dataAdapter;
    }

    // **********************************************************************

    public void addAdapter(Adapter adapter) {
        adapters.add(adapter);
    }

    @Override
    public boolean isEnabled(int position) {
        // A position past the end gets type -1 and so is reported with the item flag.
        boolean isHeader = getItemViewType(position) == 0;
        return isHeader ? headerEnabled : itemEnabled;
    }

    @Override
    public int getCount() {
        // For example, children with 3 and 2 items give 4 + 5 = 9 rows.
        int total = 0;
        for (Adapter adapter : adapters) {
            // items of the adapter plus its header
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        for (int i = 0; i < adapters.size(); i++) {
            Adapter adapter = adapters.get(i);
            int size = adapter.getCount() + 1;
            // Trace with children of 3 and 2 items: position 4 fails 4 < 4, becomes 0, and returns
            // dataAdapter.getItem(1); position 5 becomes 1 and returns the second child's item 0.
            if (position == 0) {
                return dataAdapter.getItem(i);
            }
            if (position < size) {
                return adapter.getItem(position - 1);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type for headers plus each child's types; with sharedViewTypes only the first
        // child's count is added, so all children must use the same type range. Counts 2 and 3
        // give 6, or 3 when shared.
        int total = 1;
        for (Adapter adapter : adapters) {
            total += adapter.getViewTypeCount();
            if (sharedViewTypes) {
                break;
            }
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Offset 1 skips the header type; with a first child of 2 types, a second child's type 1
        // maps to 1 + 2 + 1 = 4.
        int typeOffset = 1;
        for (int i = 0; i < adapters.size(); i++) {
            Adapter adapter = adapters.get(i);
            int size = adapter.getCount() + 1;
            if (position == 0) {
                // header type
                return 0;
            }
            if (position < size) {
                // overall view type of item
                return typeOffset + adapter.getItemViewType(position - 1);
            }
            position -= size;
            if (!sharedViewTypes) {
                typeOffset += adapter.getViewTypeCount();
            }
        }
        // Positions past the end get -1.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int i = 0; i < adapters.size(); i++) {
            Adapter adapter = adapters.get(i);
            int size = adapter.getCount() + 1;
            if (position == 0) {
                return dataAdapter.getView(i, convertView, parent);
            }
            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }
            position -= size;
        }
        return null;
    }

}
