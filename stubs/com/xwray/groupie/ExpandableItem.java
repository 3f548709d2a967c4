// Stand-in for com.xwray.groupie (not served here): the members the template's debug menu calls.
package com.xwray.groupie;

/** The header of an ExpandableGroup: the group hands itself to it so the header can toggle it. */
public interface ExpandableItem {
    void setExpandableGroup(ExpandableGroup onToggleListener);
}
