/*
 * Registers a watch extension plugin with the host. The constructor loads the descriptor from a
 * raw resource, and the static helpers then resolve colors, configuration, translations and
 * command or navigation names through that descriptor and its acronym. Preferences are read by
 * running a get command and blocking for its single result, and are written by a set command whose
 * outcome nobody waits for. The plugin exposes two commands and one navigation controller, adds no
 * main menu entries, and when the first profile is created stores that profile's id as the watch
 * profile id.
 */
package com.ixrito.pluginwatchextension;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.plugin.ConsumedNavigationName;
import com.ixrito.composer.coreapi.plugin.ExposedCommandName;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.composer.coreapi.plugin.PluginDescriptionHelper;
import com.ixrito.pluginwatchextension.command.GetCashMachinesFromGeolocCommand;
import com.ixrito.pluginwatchextension.command.GetWatchProfileDataCommand;
import com.ixrito.pluginwatchextension.navigation.WatchConfigurationController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;

public class WatchExtensionPlugin extends BasePlugin {
	private static final int DESCRIPTOR_FILE_RES_ID = R.raw.pwe_descriptor;
	private static final String TAG = "WatchExtensionPlugin";

	public WatchExtensionPlugin(PluginContext pluginContext) {
		super(pluginContext);
		// Must run before any static helper, because each helper goes through getPluginDescriptor,
		// which looks the descriptor up by this same resource id.
		PluginDescriptionHelper.initInstance(BasePlugin.sPluginContext, DESCRIPTOR_FILE_RES_ID);
	}

	public static String getColor(String colorOrColorName) {
		return BasePlugin.getColor(getPluginDescriptor().getAcronym(), colorOrColorName);
	}

	public static String getConfiguration(String key) {
		return BasePlugin.getConfiguration(getPluginDescriptor().getAcronym(), key);
	}

	public static ConsumedCommandName getConsumedCommand(String name) {
		return PluginDescriptionHelper.getConsumedCommand(getPluginDescriptor(), name);
	}

	public static ConsumedNavigationName getConsumedNavigation(String name) {
		return PluginDescriptionHelper.getConsumedNavigation(getPluginDescriptor(), name);
	}

	/**
	 * Reads the user-wide preference "profileId", not a profile-specific one; the result is null
	 * if the command does not succeed.
	 */
	public static String getCurrentProfileId() {
		return getPreference("profileId", false);
	}

	public static ExposedCommandName getExposedCommand(String name) {
		return PluginDescriptionHelper.getExposedCommand(getPluginDescriptor(), name);
	}

	public static ExposedNavigationName getExposedNavigation(String controllerName) {
		return PluginDescriptionHelper.getExposedNavigation(getPluginDescriptor(), controllerName);
	}

	private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor() {
		return PluginDescriptionHelper.getDescriptor(DESCRIPTOR_FILE_RES_ID);
	}

	/**
	 * Blocks the calling thread until the command emits; RxJava's single() throws if it emits no
	 * item or more than one. Returns the string stored under key in the result data, or null when
	 * the state is not SUCCEED.
	 */
	public static String getPreference(String key, boolean isProfileSpecific) {
		String res = null;
		ActionResult result = getPrefs(key, isProfileSpecific).toBlocking().single();
		if (result.getState() == ActionResult.ActionResultState.SUCCEED) {
			Bundle data = result.getData();
			res = data.getString(key);
		}
		return res;
	}

	private static Observable<ActionResult> getPrefs(String key, boolean isProfileSpecific) {
		// true reads the current profile's preferences and false reads the user-wide ones; the key
		// is passed in the "key" parameter.
		String commandName = isProfileSpecific ? "CurrentProfilePreferencesGetCommand" : "GetUserPreferencesCommand";
		CommandRequest commandRequest = new CommandRequest(getConsumedCommand(commandName));
		commandRequest.getParameters().putString("key", key);
		return BasePlugin.getPluginContext().runCommand(commandRequest);
	}

	public static String getTranslation(String key) {
		return BasePlugin.getTranslation(getPluginDescriptor().getAcronym(), key);
	}

	public static String getWatchProfileId() {
		return getPreference("watchProfileId", false);
	}

	public static void setGlobalPreferences(Bundle bundle) {
		CommandRequest commandRequest = new CommandRequest(getConsumedCommand("SetUserPreferencesCommand"));
		commandRequest.getParameters().putBundle("entries", bundle);
		// Subscribing starts the command without waiting for it, and the outcome goes only to
		// DefaultObserver, so the caller learns of neither success nor failure.
		BasePlugin.getPluginContext().runCommand(commandRequest).subscribe(new DefaultObserver());
	}

	public static void setWatchProfileId(String watchProfileId) {
		// A null or empty id is ignored, which leaves any stored watch profile id unchanged.
		if (!TextUtils.isEmpty(watchProfileId)) {
			Bundle bundle = new Bundle();
			bundle.putString("watchProfileId", watchProfileId);
			setGlobalPreferences(bundle);
		}
	}

	@Override
	public List<ActionIntent> getCommandIntents() {
		// Each ActionIntent pairs a name from the descriptor's exposed commands with the class
		// that runs it.
		List<ActionIntent> intents = new ArrayList();
		intents.add(new ActionIntent(getExposedCommand("GetWatchProfileDataCommand"),
				GetWatchProfileDataCommand.class));

		intents.add(new ActionIntent(getExposedCommand("GetCashMachinesFromGeolocCommand"),
				GetCashMachinesFromGeolocCommand.class));

		return intents;
	}

	@Override
	public List<MenuEntry> getMainMenuEntries() {
		return Collections.emptyList();
	}

	@Override
	public List<ActionIntent> getNavigationIntents() {
		// Exposes a single controller for navigation.
		List<ActionIntent> intents = new ArrayList();
		intents.add(new ActionIntent(getExposedNavigation("WatchConfigurationController"),
				WatchConfigurationController.class));

		return intents;
	}

	@Override
	public void onEvent(Event event) {
		switch (event.getType()) {
			case ON_START:
				CdnLog.i("WatchExtensionPlugin", "WatchExtensionPlugin started");
				break;
		  // Event info values arrive as strings, so profilesCount must parse as an int.
		  case ON_PROFILE_CREATED:
				String profileIdToLast = event.getInfo("profileId");
				String number = event.getInfo("profilesCount");

				// Stores the new id only for the first profile: profileId "p1" with profilesCount
				// "1" calls setWatchProfileId("p1"), while a count of "2" does nothing. A
				// non-numeric count throws NumberFormatException from Integer.valueOf.
				if ((!TextUtils.isEmpty(profileIdToLast))
						&& (!TextUtils.isEmpty(number))
						&& (Integer.valueOf(number).intValue() == 1)) {
					setWatchProfileId(profileIdToLast);
				}

				break;
			default:
				// Every other event type is only logged at debug level.
				CdnLog.d("WatchExtensionPlugin", "WatchExtensionPlugin " + event.getType() + ": nothing to do");
				break;
		}
	}
}
