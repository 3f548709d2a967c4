/*
 * Models one menu item that Gson reads from JSON and that Android passes between components as a
 * Parcelable. Fields without the transient keyword map to the JSON keys named in their
 * annotations. The parcel form writes every field in a fixed order, nested submenu entries, then
 * the action as JSON. Visual state is a string toggled by show, hide and disabled. Ordering uses
 * weight alone, while equality uses a wider set of fields.
 */
package com.ixrito.composer.coreapi.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.ixrito.composer.coreapi.ActionRequest;
import com.ixrito.composer.coreapi.adapters.ActionRequestAdapter;

import java.util.List;

public class MenuEntry implements Comparable<MenuEntry>, Parcelable {

    private static final String VISUAL_STATE_NORMAL = "normal";
    private static final String VISUAL_STATE_HIDDEN = "hidden";
    private static final String VISUAL_STATE_DISABLED = "disabled";
    /**
     * Weight given by the three-argument constructor; compareTo sorts ascending, so 500 comes
     * before 1000.
     */
    public static final int WEIGHT_NORMAL = 500;
    public static final int WEIGHT_HEAVY = 1000;

    private static final transient String CATEGORY_KEY_WORD = "category";
    /**
     * Writes the action into the parcel in the JSON form the menu itself uses.
     */
    private static final transient Gson ACTION_GSON = new GsonBuilder().registerTypeAdapter(ActionRequest.class, new ActionRequestAdapter()).create();
    @SerializedName(value = CATEGORY_KEY_WORD)
    private String mCategory = null;
    @SerializedName(value = "identifier")
    private String mIdentifier;
    @SerializedName(value = "label")
    private String mLabel;
    @SerializedName(value = "remoteIcon")
    private String mRemoteIcon;
    @SerializedName(value = "accessibilityLabel")
    private String mAccessibilityLabel;
    @SerializedName(value = "taggingKey")
    private String mTaggingKey;
    /**
     * Transient fields are skipped by Gson, so an entry built from JSON has icon, weight and
     * status 0 and is unselected. The parcel still carries these fields.
     */
    private transient int mIcon;
    private transient int mWeight;
    private transient boolean mSelected = false;
    private transient int mStatus = 0;
    /**
     * show, hide and disabled set one of the three constants, but setVisualState accepts any
     * string.
     */
    @SerializedName(value = "visualState")
    private String mVisualState = VISUAL_STATE_NORMAL;
    @SerializedName(value = "badge")
    private int mBadge = 0;
    @SerializedName(value = "tabs")
    private int mTabs = 0;

    /**
     * Kept exactly as received; only getStrIcon swaps hyphens for underscores.
     */
    @SerializedName(value = "icon")
    private String mStrIcon;

    @SerializedName(value = "submenu")
    private List<SubMenuEntry> mSubMenuEntries;

    /**
     * Parceled as a JSON string through ACTION_GSON rather than as a Parcelable.
     */
    @SerializedName(value = "actionRequest")
    private ActionRequest mAction;

    public MenuEntry(String identifier, String label, ActionRequest action) {
        this(identifier, label, action, WEIGHT_NORMAL);
    }

    public MenuEntry(String identifier, String label, ActionRequest action, int weight) {
        this.mIdentifier = identifier;
        this.mLabel = label;
        this.mAction = action;
        this.mWeight = weight;
    }

    /**
     * The read order must match writeToParcel exactly. The parent link of a restored submenu entry
     * is not in the parcel.
     */
    public MenuEntry(Parcel in) {
        this.mCategory = in.readString();
        this.mIdentifier = in.readString();
        this.mLabel = in.readString();
        this.mRemoteIcon = in.readString();
        this.mAccessibilityLabel = in.readString();
        this.mTaggingKey = in.readString();
        this.mIcon = in.readInt();
        this.mWeight = in.readInt();
        this.mStatus = in.readInt();
        this.mBadge = in.readInt();
        this.mTabs = in.readInt();
        this.mStrIcon = in.readString();
        this.mVisualState = in.readString();
        // A nonzero byte means selected, matching the 1 or 0 written in writeToParcel.
        this.mSelected = in.readByte() != 0;
        // Uses SubMenuEntry.CREATOR, so every restored child is a SubMenuEntry.
        this.mSubMenuEntries = in.createTypedArrayList(SubMenuEntry.CREATOR);
        // Gson writes a null action as the text null and reads that back as null, so a missing
        // action survives the round trip.
        this.mAction = ACTION_GSON.fromJson(in.readString(), ActionRequest.class);
    }

    public static final Creator<MenuEntry> CREATOR = new Creator<MenuEntry>() {
        @Override
        public MenuEntry createFromParcel(Parcel in) {
            return new MenuEntry(in);
        }

        @Override
        public MenuEntry[] newArray(int size) {
            return new MenuEntry[size];
        }
    };

    public void disabled() {
        this.mVisualState = VISUAL_STATE_DISABLED;
    }

    /**
     * Compares category, identifier, label, string icon, visual state and the int and boolean
     * fields. Remote icon, accessibility label, tagging key, submenu and action are ignored.
     * instanceof lets a SubMenuEntry equal a MenuEntry with the same values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MenuEntry)) return false;

        MenuEntry menuEntry = (MenuEntry) o;

        if (mCategory != null ? !mCategory.equals(menuEntry.mCategory) : menuEntry.mCategory != null) return false;
        if (mIcon != menuEntry.mIcon) return false;
        if (mWeight != menuEntry.mWeight) return false;
        if (mSelected != menuEntry.mSelected) return false;
        if (mStatus != menuEntry.mStatus) return false;
        if (mBadge != menuEntry.mBadge) return false;
        if (mTabs != menuEntry.mTabs) return false;
        if (mIdentifier != null ? !mIdentifier.equals(menuEntry.mIdentifier) : menuEntry.mIdentifier != null)
            return false;
        if (mLabel != null ? !mLabel.equals(menuEntry.mLabel) : menuEntry.mLabel != null)
            return false;
        if (mStrIcon != null ? !mStrIcon.equals(menuEntry.mStrIcon) : menuEntry.mStrIcon != null)
            return false;
        return mVisualState != null ? mVisualState.equals(menuEntry.mVisualState) : menuEntry.mVisualState == null;
    }

    public ActionRequest getActionRequest() {
        return mAction;
    }

    public int getBadge() {
        return mBadge;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getRemoteIcon() {
        return mRemoteIcon;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * For example, "arrow-left" becomes "arrow_left"; the stored value and the parcel keep the
     * hyphen.
     */
    public String getStrIcon() {
        if (this.mStrIcon != null) {
            return this.mStrIcon.replace('-', '_');
        }
        return null;
    }

    public List<SubMenuEntry> getSubMenuEntries() {
        return mSubMenuEntries;
    }

    public int getTabs() {
        return mTabs;
    }

    public String getTaggingKey() {
        return mTaggingKey;
    }

    public String getVisualState() {
        return mVisualState;
    }

    public int getWeight() {
        return mWeight;
    }

    public String getmCategory() {
        return mCategory;
    }

    /**
     * Hashes exactly the fields equals compares, so equal entries get equal hashes. Badge, status,
     * selection and visual state are mutable, so an entry must not change them while it is a key
     * in a hash-based collection.
     */
    @Override
    public int hashCode() {
        int result = mIdentifier != null ? mIdentifier.hashCode() : 0;
        result = 31 * result + (mCategory != null ? mCategory.hashCode() : 0);
        result = 31 * result + (mLabel != null ? mLabel.hashCode() : 0);

        result = 31 * result + mIcon;
        result = 31 * result + (mStrIcon != null ? mStrIcon.hashCode() : 0);
        result = 31 * result + mWeight;
        result = 31 * result + (mSelected ? 1 : 0);
        result = 31 * result + mStatus;
        result = 31 * result + (mVisualState != null ? mVisualState.hashCode() : 0);
        result = 31 * result + mBadge;
        result = 31 * result + mTabs;
        return result;
    }

    public void hide() {
        this.mVisualState = VISUAL_STATE_HIDDEN;
    }

    /**
     * Calling equals on the constant makes a null visual state give false instead of throwing.
     */
    public boolean isDisabled() {
        return VISUAL_STATE_DISABLED.equals(mVisualState);
    }

    public boolean isHidden() {
        return VISUAL_STATE_HIDDEN.equals(mVisualState);
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setBadge(int badge) {
        this.mBadge = badge;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public void setStrIcon(String strIcon) {
        this.mStrIcon = strIcon;
    }

    public void setSubMenuEntries(List<SubMenuEntry> subMenuEntries) {
        this.mSubMenuEntries = subMenuEntries;
    }

    public void setTabs(int tabs) {
        this.mTabs = tabs;
    }

    public void setTaggingKey(String taggingKey) {
        this.mTaggingKey = taggingKey;
    }

    public void setVisualState(String visualState) {
        this.mVisualState = visualState;
    }

    public void setmCategory(String category) {
        this.mCategory = category;
    }

    public void show() {
        this.mVisualState = VISUAL_STATE_NORMAL;
    }

    /**
     * Returns this so it can be chained on a constructor, e.g. new MenuEntry(id, label,
     * action).withIcon(res).
     */
    public MenuEntry withIcon(int icon) {
        mIcon = icon;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.mCategory);
        parcel.writeString(this.mIdentifier);
        parcel.writeString(this.mLabel);
        parcel.writeString(this.mRemoteIcon);
        parcel.writeString(this.mAccessibilityLabel);
        parcel.writeString(this.mTaggingKey);
        parcel.writeInt(this.mIcon);
        parcel.writeInt(this.mWeight);
        parcel.writeInt(this.mStatus);
        parcel.writeInt(this.mBadge);
        parcel.writeInt(this.mTabs);
        parcel.writeString(this.mStrIcon);
        parcel.writeString(this.mVisualState);
        parcel.writeByte((byte) (this.mSelected ? 1 : 0));
        // Each child writes itself through writeToParcel, so its parent link is not included.
        parcel.writeTypedList(this.mSubMenuEntries);
        parcel.writeString(ACTION_GSON.toJson(this.mAction, ActionRequest.class));
    }

    /**
     * Compares only weights, e.g. 500 against 1000 gives a negative result. Two entries with equal
     * weight compare as 0 even when equals is false, so a TreeSet would keep only one.
     * Integer.compareTo avoids overflow from subtracting weights. A null argument throws
     * NullPointerException.
     */
    @Override
    public int compareTo(final MenuEntry menuEntry) {
        Integer currentEntryWeight = mWeight;
        Integer givenEntryWeight = menuEntry.getWeight();
        return currentEntryWeight.compareTo(givenEntryWeight);
    }
}
