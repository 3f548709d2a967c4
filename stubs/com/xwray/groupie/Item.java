// Stand-in for com.xwray.groupie (not served here): the members the template's debug menu calls.
package com.xwray.groupie;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** One row: its layout is also its view type. */
public abstract class Item implements Group {

    public abstract int getLayout();

    /** Fills the row's view. */
    public abstract void bind(RecyclerView.ViewHolder holder, int position);

    public View.OnClickListener getClickListener(final OnItemClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(Item.this, view);
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public Item getItem(int position) {
        // Any position gives this item; Groupie throws past 0.
        return this;
    }
}
