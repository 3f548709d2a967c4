/*
 * Requests only the SEA terminal information from the SDK's SSE info call and relays the result
 * through WtaResultSubscriber; it takes no caller input.
 */
package com.ixrito.pluginoob.command.configuration;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.pluginoob.WtaResultSubscriber;
import com.ixrito.pluginoob.helpers.OOBHelper;

import oob.sdk.client.api.SdkInstance;
import app.sdk.model.ProfileField;

import rx.Observable;
import rx.Subscriber;

public class OOBRetrieveSSETerminalInformationCommand extends BaseCommand {

	/**
	 * Fixed one-element field list; OOBRetrieveIdSSECommand makes the same SDK call with a
	 * caller-chosen list.
	 */
	private ProfileField[] sSEInfoTypes = {ProfileField.SEA_TERMINAL_INFORMATION};

	public OOBRetrieveSSETerminalInformationCommand() {
		super();
	}

	/**
	 * This method is used to check runCommand parameters
	 */
	@SuppressWarnings("RedundantIfStatement")
	@Override
	public boolean checkParameters() {

		// Always true because the field list is built in rather than passed by the caller.
		return true;
	}

	@Override
	public Observable<ActionResult> runAsPromise() {
		return Observable.create(new Observable.OnSubscribe<ActionResult>() {
			@Override
			public void call(Subscriber<? super ActionResult> subscriber) {

				OOBHelper.logSas("info", "start_RetrieveSSETerminalInformation_command");

				// The SDK call starts on each subscription, not when runAsPromise returns.
				SdkInstance.getInstance().getClient()
								.configRetrieveSseInfo(sSEInfoTypes)
								.subscribe(new WtaResultSubscriber(subscriber));

			}
		});
	}


}
