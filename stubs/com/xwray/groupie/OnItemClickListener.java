// Stand-in for com.xwray.groupie (not served here): the members the template's debug menu calls.
package com.xwray.groupie;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(Item item, View view);
}
