/*
 * Validates a caller-supplied list of profile fields, then on each subscription asks the SDK
 * client for those SSE details and relays the result through WtaResultSubscriber.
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

/**
 * Passes the caller's array of ProfileField values to configRetrieveSseInfo and forwards the SDK result.
 */
public class OOBRetrieveIdSSECommand extends BaseCommand {

	/**
	 * Set by checkParameters, which must run before runAsPromise; the array is passed to the SDK
	 * unchanged.
	 */
	private ProfileField[] sSEInfoTypes;

	@Override
	public boolean checkParameters() {
		// The cast expects a ProfileField array under sseInfosList and throws ClassCastException
		// for any other Serializable; null and an empty array both fail the check below.
		sSEInfoTypes = (ProfileField[]) parameters.getSerializable("sseInfosList");
		return sSEInfoTypes != null && sSEInfoTypes.length>0; //mandatory param
	}

	@Override
	public Observable<ActionResult> runAsPromise() {
		return Observable.create(new Observable.OnSubscribe<ActionResult>() {
			@Override
			public void call(Subscriber<? super ActionResult> subscriber) {

				OOBHelper.logSas("info", "start_RetrieveIdSSE_command");

				SdkInstance.getInstance().getClient()
								.configRetrieveSseInfo(sSEInfoTypes)
								.subscribe(new WtaResultSubscriber(subscriber));

			}
		});
	}


}
