/*
 * Starts SDK activation through enrolActivate on each subscription and relays the result through
 * WtaResultSubscriber; unlike OOBInitActivationCommand it runs no enrolment check first.
 */
package com.ixrito.pluginoob.command.enrolment;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.pluginoob.WtaResultSubscriber;
import com.ixrito.pluginoob.helpers.OOBHelper;

import oob.sdk.client.api.SdkInstance;
import app.net.mapper.SdkUtils;

import rx.Observable;
import rx.Subscriber;

public class OOBActivateCommand extends BaseCommand {

	/**
	 * This method is used to check runCommand parameters
	 */
	@SuppressWarnings("RedundantIfStatement")
	@Override
	public boolean checkParameters() {

		// Always true because no input is needed; the SDK call gets the map from SdkUtils.toMap()
		// with no arguments.
		return true;
	}

	@Override
	public Observable<ActionResult> runAsPromise() {
		return Observable.create(new Observable.OnSubscribe<ActionResult>() {
			@Override
			public void call(Subscriber<? super ActionResult> subscriber) {
				OOBHelper.logSas("info", "start_Activate_command");
				SdkInstance.getInstance().getClient()
						.enrolActivate(SdkUtils.toMap())
						.subscribe(new WtaResultSubscriber(subscriber));

			}
		});
	}

}
