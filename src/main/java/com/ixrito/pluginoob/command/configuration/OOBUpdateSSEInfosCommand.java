/*
 * Sends the terminal name and SEA id to the SDK's configUpdateSseInfo and relays the result
 * through WtaResultSubscriber. If the client reports it is not enrolled, it first runs
 * OOBCheckSdkCommand through the plugin context and only updates after that check succeeds,
 * marking the client enrolled. OOBDeactivateCommand and OOBDeactivateWithForceProfileCommand run
 * it by name with an idSSE parameter before deactivating.
 */
package com.ixrito.pluginoob.command.configuration;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.WtaResultSubscriber;
import com.ixrito.pluginoob.helpers.OOBHelper;

import app.sdk.SdkClient;
import oob.sdk.client.api.SdkInstance;
import app.net.mapper.SdkUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class OOBUpdateSSEInfosCommand extends BaseCommand {

	/**
	 * Map keys for the SDK call; the terminal name is read from the caller under the same key,
	 * while the SEA id arrives under idSSE.
	 */
	private static final String SEA_ID_KEY = "seaId";
	private static final String TERMINAL_NAME_KEY = "terminalName";

	private String mDeviceName;
	private String mSeaId;

	@Override
	public boolean checkParameters() {
		mDeviceName = parameters.getString(TERMINAL_NAME_KEY, null);
		mSeaId = parameters.getString("idSSE", null);

		// Only the SEA id is required, and TextUtils.isEmpty rejects both null and "".
		return !TextUtils.isEmpty(mSeaId); //mDeviceName may be null
	}

	@Override
	public Observable<ActionResult> runAsPromise() {
		return Observable.create(new Observable.OnSubscribe<ActionResult>() {
			@Override
			public void call(final Subscriber<? super ActionResult> subscriber) {

                OOBHelper.logSas("info", "start_UpdateSSEInfos_command");

                // Without an SDK instance or client the stream completes with no result, so a
                // caller that flatMaps on it, such as OOBDeactivateCommand, never reaches
                // deactivation.
                if ((null == SdkInstance.getInstance()) || (null == SdkInstance.getInstance().getClient())) {
                    subscriber.onCompleted();
                    return;
                }

                if (!SdkInstance.getInstance().getClient().getEnrolled()) {
                    // we need to pass through the checkSDK API

                    final CommandRequest request = new CommandRequest(
                            OOBPlugin.getExposedCommand("OOBCheckSdkCommand"));
                    BasePlugin.getPluginContext().runCommand(request)
                            .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                                @Override
                                public Observable<ActionResult> call(ActionResult actionResult) {
                                    // After a successful check the update goes out with the same
                                    // map as the direct branch, e.g. idSSE "S1" and terminalName
                                    // "Phone" give terminalName→Phone and seaId→S1.
                                    if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                                        SdkClient.setEnrolled(true);
                                        SdkInstance.getInstance().getClient()
                                            .configUpdateSseInfo(SdkUtils.toMap(
                                                TERMINAL_NAME_KEY, mDeviceName,
                                                SEA_ID_KEY, mSeaId))
                                                .subscribe(new WtaResultSubscriber(subscriber));

                                    } else {
                                        // A failed check ends the stream without a value, so the
                                        // deactivate commands chained on this one do not
                                        // deactivate.
                                        subscriber.onCompleted();
                                    }
                                    return Observable.just(actionResult);
                                }
                            }).subscribe(new Subscriber<ActionResult>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Errors from the check or from the flatMap go to the caller;
                                    // the check's values and completion are swallowed by the empty
                                    // handlers.
                                    subscriber.onError(e);
                                }

                                @Override
                                public void onNext(ActionResult actionResult) {
                                }
                            });
                } else {
                    SdkInstance.getInstance().getClient()
                        .configUpdateSseInfo(SdkUtils.toMap(
                            TERMINAL_NAME_KEY, mDeviceName,
                            SEA_ID_KEY, mSeaId))
                            .subscribe(new WtaResultSubscriber(subscriber));
                }
            }
            });

	}
}
