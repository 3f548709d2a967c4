/*
 * Shows one switch, checked when the stored watch profile id equals the current profile id. Each
 * toggle stores either the current id or NO_WATCH_PROFILE through WatchExtensionPlugin. The
 * current id is read once when the view is built, so a later toggle stores that id even if the
 * current profile changes meanwhile.
 */
package com.ixrito.pluginwatchextension.navigation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginwatchextension.R;
import com.ixrito.pluginwatchextension.WatchExtensionPlugin;

/**
 * Chooses whether the watch shows the current profile. Without one, the watch profile id is the
 * sentinel "-999", which GetWatchProfileDataCommand sends as "null".
 */
public class WatchConfigurationController extends BaseController {

	/**
	 * Stored instead of a profile id when the watch shows no profile.
	 */
	public static final String NO_WATCH_PROFILE = "-999";

	@Override
	public String getHeaderTitle() {
		return BasePlugin.getPluginContext().getApplication().getString(R.string.watch_configuration_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_watch_configuration, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Captured for the listener below.
		final String currentProfileId = WatchExtensionPlugin.getCurrentProfileId();
		CompoundButton watchProfileSwitch = (CompoundButton) view.findViewById(R.id.watch_profile_switch);
		// An empty or null current id leaves the switch off. equals is called on the current id,
		// so a null watch id is simply unequal.
		watchProfileSwitch.setChecked(!TextUtils.isEmpty(currentProfileId)
				&& currentProfileId.equals(WatchExtensionPlugin.getWatchProfileId()));
		// Attached after setChecked, so setting the first state stores nothing.
		watchProfileSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				WatchExtensionPlugin.setWatchProfileId(checked ? currentProfileId : NO_WATCH_PROFILE);
			}
		});
	}

	@Override
	public boolean showTabbar() {
		return true;
	}

	@Override
	public boolean showToolBar() {
		return true;
	}
}
