// Stand-in for com.xwray.groupie (not served here): the members the template's debug menu calls.
package com.xwray.groupie;

import java.util.ArrayList;
import java.util.List;

/** A header item followed by child groups, shown only while the group is expanded. */
public class ExpandableGroup implements Group {
    private final Group parent;
    private final List<Group> children = new ArrayList<>();
    private boolean isExpanded;

    public ExpandableGroup(Group expandableItem) {
        parent = expandableItem;
        ((ExpandableItem) expandableItem).setExpandableGroup(this);
    }

    public void add(Group group) {
        children.add(group);
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * This only flips the flag; groupie's version also tells its observers which children were
     * inserted or removed.
     */
    public void onToggleExpanded() {
        isExpanded = !isExpanded;
    }

    /** Position 0 is the header, 1..n the children. */
    public Group getGroup(int position) {
        return position == 0 ? parent : children.get(position - 1);
    }

    @Override
    public int getItemCount() {
        int count = parent.getItemCount();
        if (isExpanded) {
            for (Group child : children) {
                count += child.getItemCount();
            }
        }
        return count;
    }

    @Override
    public Item getItem(int position) {
        int parentCount = parent.getItemCount();
        if (position < parentCount) {
            return parent.getItem(position);
        }
        position -= parentCount;
        for (Group child : children) {
            if (position < child.getItemCount()) {
                return child.getItem(position);
            }
            position -= child.getItemCount();
        }
        throw new IndexOutOfBoundsException("No item at " + position);
    }
}
