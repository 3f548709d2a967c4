/*
 * Adapts a list of ProfileWrapper to a RecyclerView. Positions 0 to size-1 are profile cells and
 * position size is the add cell. The list is kept by reference, so whoever changes it must notify
 * the adapter. Edit mode is a single flag. A long press on any profile sets it and rebinds every
 * row, which shows the delete buttons, hides the add cell and makes profile taps do nothing.
 * Nothing here turns edit mode off; a caller must call setEditMode(false). Each click is forwarded
 * to mListener only when one is set.
 */
package com.ixrito.pluginprofilemanagement.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrito.pluginprofilemanagement.ProfileWrapper;
import com.ixrito.pluginprofilemanagement.R;

import java.util.List;

/**
 * Grid of the profiles, one cell each, then the add button across the whole row.
 * A long press on a profile enters the edit mode, where each profile shows its delete button.
 */
public class ProfilesCDNAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the clicks of the profiles grid.
     */
    public interface LikesAdapterListener {
        void onAddUserClicked();

        void onDeleteProfileClicked(ProfileWrapper profileWrapper);

        void onProfileClicked(ProfileWrapper profile);
    }

    /**
     * Any position below mProfiles.size() gets this type.
     */
    private static final int VIEW_TYPE_PROFILE = 1;
    /**
     * The controller's grid gives this type both columns.
     */
    private static final int VIEW_TYPE_ADD = 2;

    /**
     * Only assigned here, so later changes to the caller's list show up on the next bind.
     */
    private final List<ProfileWrapper> mProfiles;
    /**
     * May stay null; each click handler checks it before calling.
     */
    private LikesAdapterListener mListener;
    /**
     * Read at bind time and at click time, so changing it without a rebind leaves delete buttons
     * stale.
     */
    private boolean mEditMode;

    public ProfilesCDNAdapter(List<ProfileWrapper> profiles) {
        mProfiles = profiles;
    }

    public void setListener(LikesAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Lets the owner know whether the grid is in edit mode.
     */
    public boolean isInEditMod() {
        return mEditMode;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        // Rebinds every row so the delete buttons and the add cell follow the new flag.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra item is the add cell, so an empty list still shows one item.
        return mProfiles.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With three profiles, positions 0 to 2 are profiles and position 3 is the add cell.
        return position < mProfiles.size() ? VIEW_TYPE_PROFILE : VIEW_TYPE_ADD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_ADD) {
            return new AddHolder(inflater.inflate(R.layout.item_cdn_profile_add, parent, false));
        }
        return new ProfileHolder(inflater.inflate(R.layout.item_cdn_profile, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, fixed by the view type, decides the branch; the add cell has no data
        // to bind.
        if (holder instanceof ProfileHolder) {
            ((ProfileHolder) holder).bind(mProfiles.get(position));
        } else {
            // INVISIBLE rather than GONE keeps the full-width row's space while in edit mode.
            holder.itemView.setVisibility(mEditMode ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private class AddHolder extends RecyclerView.ViewHolder {
        AddHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAddUserClicked();
                    }
                }
            });
        }
    }

    private class ProfileHolder extends RecyclerView.ViewHolder {
        private final ImageView mAvatar;
        private final TextView mPendingBadge;
        private final TextView mName;
        private final Button mDelete;
        /**
         * Set on each bind, so a recycled holder reports the profile it shows now.
         */
        private ProfileWrapper mProfile;

        ProfileHolder(View itemView) {
            super(itemView);
            mAvatar = itemView.findViewById(R.id.profile_avatar);
            mPendingBadge = itemView.findViewById(R.id.profile_pending_badge);
            mName = itemView.findViewById(R.id.profile_name);
            mDelete = itemView.findViewById(R.id.profile_delete);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored in edit mode, where only the delete button acts.
                    if (!mEditMode && mListener != null) {
                        mListener.onProfileClicked(mProfile);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Turns edit mode on for the whole grid; returning true consumes the press so
                    // no click follows it.
                    setEditMode(true);
                    return true;
                }
            });
            mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Passes the bound profile; removing it from the list and notifying the
                        // adapter is left to the listener.
                        mListener.onDeleteProfileClicked(mProfile);
                    }
                }
            });
        }

        void bind(ProfileWrapper profile) {
            mProfile = profile;
            mName.setText(profile.getName());
            // Civility "1" is the default one; the others get the second avatar colour.
            int avatarColor = "1".equals(profile.getmCivilite()) || profile.getmCivilite() == null
                    ? R.color.profile_avatar_1 : R.color.profile_avatar_other;
            // Tints the avatar with the colour chosen from the civility; a null civility gets the
            // same colour as "1".
            mAvatar.setColorFilter(ContextCompat.getColor(itemView.getContext(), avatarColor));
            int pending = profile.getPendingTransactions();
            mPendingBadge.setText(String.valueOf(pending));
            // The badge shows only for a count above zero, so zero or a negative count hides it.
            mPendingBadge.setVisibility(pending > 0 ? View.VISIBLE : View.GONE);
            // The delete button follows the flag as it was when this row was last bound.
            mDelete.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        }
    }
}
