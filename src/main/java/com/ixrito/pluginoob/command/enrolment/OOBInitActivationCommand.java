/*
 * Starts SDK activation through enrolInitActivation and relays the result through
 * WtaResultSubscriber, doing all the work inside the subscription. When the client is not
 * enrolled, the exposed OOBCheckSdkCommand runs first through the plugin context, and activation
 * only follows a SUCCEED check.
 */
package com.ixrito.pluginoob.command.enrolment;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.WtaResultSubscriber;
import com.ixrito.pluginoob.helpers.OOBHelper;

import oob.sdk.client.api.SdkInstance;
import app.net.mapper.SdkUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Calls enrolInitActivation, running OOBCheckSdkCommand first when the client is not enrolled.
 */
public class OOBInitActivationCommand extends BaseCommand {


	/**
	 * This method is used to check runCommand parameters
	 */
	@SuppressWarnings("RedundantIfStatement")
	@Override
	public boolean checkParameters() {

		return true;
	}

	@Override
	public Observable<ActionResult> runAsPromise() {
		return Observable.create(new Observable.OnSubscribe<ActionResult>() {
			@Override
			public void call(final Subscriber<? super ActionResult> subscriber) {
                OOBHelper.logSas("info", "start_InitActivation_command");

				// No SDK instance or client means the caller's stream completes empty, with no
				// ActionResult.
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
									// Unlike OOBGetProfilesCommand and OOBUpdateSSEInfosCommand, a
									// successful check here does not call SdkClient.setEnrolled
									// before activating.
									if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
										SdkInstance.getInstance().getClient()
												.enrolInitActivation(SdkUtils.toMap())
												.subscribe(new WtaResultSubscriber(subscriber));
									} else {
										// Any other check state completes the caller's stream
										// without a value, and the check's result is not passed
										// on.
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
									// Only errors from the check chain are forwarded here; values
									// and completion are ignored, since activation results come
									// through WtaResultSubscriber.
									subscriber.onError(e);
								}

								@Override
								public void onNext(ActionResult actionResult) {
								}
							});
				} else {
					SdkInstance.getInstance().getClient()
							.enrolInitActivation(SdkUtils.toMap())
							.subscribe(new WtaResultSubscriber(subscriber));
				}
			}
        });
	}
}
