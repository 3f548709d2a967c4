package com.ixrito.pluginoob.command.enrolment;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.BlockingCommand;
import com.ixrito.pluginoob.helpers.OOBGetStatusActivationHelper;
import com.ixrito.pluginoob.helpers.OOBHelper;

import oob.sdk.client.api.SdkInstance;

import rx.Observable;

/**
 * Builds the status result from the SDK transactions.
 */
public class OOBGetStatusActivationCommand extends BaseCommand implements BlockingCommand {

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
		OOBHelper.logSas("info", "start_GetStatusActivation_command");
        return callGetStatusActivation();
	}

	private Observable<ActionResult> callGetStatusActivation() {
		// enrolGetStatus blocks when runAsPromise is called, not on subscription, so the
		// calling thread waits for the SDK.
		return Observable.create(OOBGetStatusActivationHelper.asyncOnSubscribe(SdkInstance.getInstance().getClient()
				.enrolGetStatus().toBlocking().first()));
	}
}
