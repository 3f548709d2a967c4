/*
 * Drives the list's contextual action mode during multiple selection. On creation it inflates the
 * context menu, sets the title and an initial "(1)" subtitle, and keeps the mode in activeMode
 * until it is destroyed. Each check change and each menu action rewrites the subtitle from the
 * list's checked-item count, and menu clicks are delegated to the ActionHost.
 */
package com.ixrito.pluginprofilemanagement.navigation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixrito.pluginprofilemanagement.R;

@TargetApi(11)
public class HCMultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {

	public interface ActionHost {

		boolean performActions(MenuItem item);

	}

	ActionHost host;

	private Activity mContext;
	ActionMode activeMode;
	ListView lv;

	HCMultiChoiceModeListener(Activity context, ActionHost host, ListView view) {
		this.mContext = context;
		this.host = host;
		this.lv = view;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

		// The host's return value is passed back to the framework, and the count is refreshed
		// afterwards because an action may change the selection.
		boolean ret = host.performActions(item);

		// on re-affiche le nombre a chaque action
		updateSubtitle(activeMode);

		return ret;

	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {

		MenuInflater inflater = mContext.getMenuInflater();
		inflater.inflate(R.menu.context, menu);
		mode.setTitle(mContext.getString(R.string.modify));
		// The mode opens on the first checked item, so the count starts at one.
		mode.setSubtitle("(1)");

		activeMode = mode;

		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		activeMode = null;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		updateSubtitle(mode);
	}

	private void updateSubtitle(ActionMode mode) {
		mode.setSubtitle("(" + lv.getCheckedItemCount() + ")");
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the menu was left unchanged.
		return false;
	}

}
