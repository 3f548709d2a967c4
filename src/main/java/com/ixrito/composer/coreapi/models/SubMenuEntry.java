/*
 * A MenuEntry that can also hold a link to its parent entry. It shares the whole parcel format of
 * MenuEntry and adds its own CREATOR so unparceling yields SubMenuEntry objects.
 */
package com.ixrito.composer.coreapi.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrito.composer.coreapi.ActionRequest;

public class SubMenuEntry extends MenuEntry {

    /**
     * Hides MenuEntry.CREATOR; readers that look up this class's CREATOR, such as
     * createTypedArrayList in MenuEntry, build SubMenuEntry instances.
     */
    public static final Parcelable.Creator<SubMenuEntry> CREATOR = new Parcelable.Creator<SubMenuEntry>() {
        @Override
        public SubMenuEntry createFromParcel(Parcel in) {
            return new SubMenuEntry(in);
        }

        @Override
        public SubMenuEntry[] newArray(int size) {
            return new SubMenuEntry[size];
        }
    };
    /**
     * Not written by the inherited writeToParcel and not read in the Parcel constructor, so it is
     * null after restore. It is also left out of equals and hashCode.
     */
    private MenuEntry parentMenuEntry;

    public SubMenuEntry(String identifier, String label, ActionRequest action) {
        super(identifier, label, action);
    }

    public SubMenuEntry(String identifier, String mLabel, ActionRequest mAction, int mWeight) {
        super(identifier, mLabel, mAction, mWeight);
    }

    public SubMenuEntry(Parcel in) {
        super(in);
    }

    public MenuEntry getParentMenuEntry() {
        return parentMenuEntry;
    }

    public void setParentMenuEntry(MenuEntry parentMenuEntry) {
        this.parentMenuEntry = parentMenuEntry;
    }
}
