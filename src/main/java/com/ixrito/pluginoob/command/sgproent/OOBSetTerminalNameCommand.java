/*
 * Sets the terminal name for the current profile in one chained Rx flow. checkParameters must run
 * first to read the name. runAsPromise then stores the name in the profile preferences, reads the
 * stored sea id and profile name, and asks whether the device is enrolled. A device that is not
 * enrolled gets its activation data pushed with the name and profile name; an enrolled one gets
 * its SSE infos updated with the sea id and name. The fields carry values from one step of the
 * chain to the next.
 */
package com.ixrito.pluginoob.command.sgproent;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.helpers.OOBHelper;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class OOBSetTerminalNameCommand extends BaseCommand {

	/**
	 * Filled by handleSeaId from the profile preferences and read later only by the enrolled
	 * branch.
	 */
	private String mSeaId;
	private String mTerminalName;
	/**
	 * Starts empty and is replaced by handleProfileName; Bundle.getString yields null when the key
	 * is absent, so the push step can receive null.
	 */
	private String mProfileName = "";

	/**
	 * handleSeaId and handleProfileName read the answer from the result data under the same key
	 * they asked for here.
	 */
	private Observable<ActionResult> createGetCommand(String key) {
		CommandRequest commandRequest = new CommandRequest(OOBPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
		commandRequest.getParameters().putString("key", key);
		return BasePlugin.getPluginContext().runCommand(commandRequest);
	}

	private Observable<ActionResult> getIsEnroledSignal() {
		CommandRequest isEnroledCommand = new CommandRequest(OOBPlugin.getExposedCommand("OOBIsEnroledCommand"));
		return BasePlugin.getPluginContext().runCommand(isEnroledCommand)
				.flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
					@Override
					public Observable<ActionResult> call(ActionResult actionResult) {
						// A failed enrolment check is logged and passed on as the command's result
						// rather than turned into an error.
						if (actionResult.getState() == ActionResult.ActionResultState.FAILED) {
							OOBHelper.logSas("warning",
									"_SetTerminalNameCommand_" + "FAILED");
							return Observable.just(actionResult);
						} else {
							if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
								// Bundle.getBoolean gives false for a missing key, so a result
								// without isEnroled takes the push path.
								if (!actionResult.getData().getBoolean("isEnroled")) {
									return getPushDataWithNameSignal(mTerminalName, mProfileName);
								}
								return getUpdateSSEInfosSignal(mSeaId, mTerminalName);
							}
						}
						// Any state other than SUCCEED or FAILED is passed through unchanged.
						return Observable.just(actionResult);
					}
				});
	}

	private Observable<ActionResult> getProfileInfos() {
		// Order matters: the sea id is read before the profile name, and both fields are set
		// before getIsEnroledSignal chooses a branch.
		return createGetCommand("oobSeaId").flatMap(handleSeaId()).flatMap(handleProfileName());
	}

	private Observable<ActionResult> getPushDataWithNameSignal(String pTerminalName, String pProfileName) {
		OOBHelper.logSas("info", "SetTerminalNameCommand_" + "SUCCESS_"
				+ "pushDataWithNameSignal_terminalName_" + pTerminalName + "_" + "profilName_" + pProfileName);
		CommandRequest commandRequest = new CommandRequest(
				OOBPlugin.getExposedCommand("OOBPushActivationDatasCommand"));
		commandRequest.getParameters().putString("terminalName", pTerminalName);
		commandRequest.getParameters().putString("profileName", pProfileName);
		return BasePlugin.getPluginContext().runCommand(commandRequest);
	}

	private Observable<ActionResult> getUpdateSSEInfosSignal(String seaId, String pTerminalName) {
		OOBHelper.logSas("info", "SetTerminalNameCommand_" + "SUCCESS_"
				+ "getUpdateSSEInfosSignal_seaId_" + seaId + "_" + "terminalName_" + pTerminalName);
		CommandRequest commandRequest = new CommandRequest(OOBPlugin.getExposedCommand("OOBUpdateSSEInfosCommand"));

		commandRequest.getParameters().putString("terminalName", pTerminalName);
		commandRequest.getParameters().putString("idSSE", seaId);
		// Only this branch switches threads: the update is subscribed on a new thread and its
		// result is delivered on the Android main thread.
		return BasePlugin.getPluginContext().runCommand(commandRequest)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.newThread());
	}

	private Func1<ActionResult, Observable<ActionResult>> handleProfileName() {
		return new Func1<ActionResult, Observable<ActionResult>>() {
			@Override
			public Observable<ActionResult> call(ActionResult actionResult) {
				if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
					mProfileName = actionResult.getData().getString("oobProfileName");
					return getIsEnroledSignal();
				} else {
					return Observable
							.error(new IllegalArgumentException("Could not retrieve the seaId from the current profile"));
				}
			}
		};
	}

	private Func1<ActionResult, Observable<ActionResult>> handleSeaId() {
		return new Func1<ActionResult, Observable<ActionResult>>() {
			@Override
			public Observable<ActionResult> call(ActionResult actionResult) {
				if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
					mSeaId = actionResult.getData().getString("oobSeaId");
					// The sea id is stored before the second read starts, so
					// getUpdateSSEInfosSignal can use it later in the chain.
					return createGetCommand("oobProfileName");
				}
				return Observable
						.error(new IllegalArgumentException("Could not retrieve the seaId from the current profile"));
			}
		};
	}

	private Observable<ActionResult> saveTerminalNameInSharedPreferences(String terminalName) {
		CommandRequest commandRequest = new CommandRequest(
				OOBPlugin.getConsumedCommand("CurrentProfilePreferencesSetCommand"));

		// The set command takes its values inside an entries bundle, here holding only
		// oobTerminalName.
		Bundle entries = new Bundle();
		entries.putString("oobTerminalName", terminalName);
		commandRequest.getParameters().putBundle("entries", entries);
		return BasePlugin.getPluginContext().runCommand(commandRequest);
	}

	private Func1<ActionResult, Observable<ActionResult>> triggerProfileInfo() {
		return new Func1<ActionResult, Observable<ActionResult>>() {
			@Override
			public Observable<ActionResult> call(ActionResult actionResult) {
				// The save result is ignored: the profile lookup runs whatever state the save
				// returned.
				return getProfileInfos();
			}
		};
	}

	@Override
	public boolean checkParameters() {
		// Also stores the name for the later steps; a null or empty name rejects the command.
		mTerminalName = parameters.getString("terminalName");
		return !TextUtils.isEmpty(mTerminalName);
	}

	@Override
	public Observable<ActionResult> runAsPromise() {
		OOBHelper.logSas("info",
				"start_SetTerminalNameCommand");
		// Each step starts only after the previous observable emits; an error from either
		// preference lookup ends the chain with that error.
		return saveTerminalNameInSharedPreferences(mTerminalName).flatMap(triggerProfileInfo());
	}

}
