// Stand-in for com.xwray.groupie (not served here): the members the template's debug menu calls.
// A group is one item or a header with children; the adapter flattens the groups into rows.
package com.xwray.groupie;

public interface Group {
    int getItemCount();

    Item getItem(int position);
}
