/*
 * Calls the SDK's enrolCancel with no arguments and relays its result to the caller through
 * WtaResultSubscriber; the call starts on each subscription.
 */
package com.ixrito.pluginoob.command.enrolment;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.pluginoob.WtaResultSubscriber;
import com.ixrito.pluginoob.helpers.OOBHelper;

import oob.sdk.client.api.SdkInstance;

import rx.Observable;
import rx.Subscriber;

public class OOBCancelActivationCommand extends BaseCommand {


	/**
	 * This method is used to check runCommand parameters
	 */
	@SuppressWarnings("RedundantIfStatement")
	@Override
	public boolean checkParameters() {

		// Always true; the command reads no parameters.
		return true;
	}

	@Override
	public Observable<ActionResult> runAsPromise() {
		return Observable.create(new Observable.OnSubscribe<ActionResult>() {
			@Override
			public void call(Subscriber<? super ActionResult> subscriber) {

				// Logged before the SDK call, so the entry appears even if the call fails.
				OOBHelper.logSas("info", "start_CancelActivation_command");

				SdkInstance.getInstance().getClient()
								.enrolCancel()
								.subscribe(new WtaResultSubscriber(subscriber));
			}
		});
	}

}
