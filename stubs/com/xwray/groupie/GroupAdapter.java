// Stand-in for com.xwray.groupie (not served here): the members the template's debug menu calls.
package com.xwray.groupie;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A RecyclerView adapter over a list of groups, one row per item of the expanded groups. */
public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Group> groups = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void addAll(Collection<? extends Group> newGroups) {
        groups.addAll(newGroups);
        // Groupie notifies only the inserted range; this redraws every row.
        notifyDataSetChanged();
    }

    public Item getItem(int position) {
        for (Group group : groups) {
            if (position < group.getItemCount()) {
                return group.getItem(position);
            }
            position -= group.getItemCount();
        }
        throw new IndexOutOfBoundsException("No item at " + position);
    }

    /** The row of the item, or -1 when it is not shown. */
    public int getAdapterPosition(Item item) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i) == item) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Group group : groups) {
            count += group.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLayout();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Item item = getItem(position);
        item.bind(holder, position);
        // Always set; Groupie sets it only for a listener and clickable item.
        holder.itemView.setOnClickListener(item.getClickListener(onItemClickListener));
    }
}
