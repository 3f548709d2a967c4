/*
 * Hands a push token to the SDK as an UPDATE_PUSH_ID configNotify action and relays the SDK result
 * through WtaResultSubscriber, starting the call on each subscription.
 */
package com.ixrito.pluginoob.command.enrolment;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.pluginoob.WtaResultSubscriber;
import com.ixrito.pluginoob.helpers.OOBHelper;

import oob.sdk.client.api.SdkInstance;
import app.sdk.model.SdkAction;

import rx.Observable;
import rx.Subscriber;

public class OOBNotifyCommand extends BaseCommand {

    /**
     * Set by checkParameters, which has to run before runAsPromise, or the token sent is null.
     */
    private String token;

	/**
	 * This method is used to check runCommand parameters
	 */
	@SuppressWarnings("RedundantIfStatement")
	@Override
	public boolean checkParameters() {

		// A missing token defaults to "", so the emptiness check below returns false for both
		// absent and empty tokens.
		this.token = parameters.getString("token","");

		return !TextUtils.isEmpty(this.token);
	}

    @Override
    public Observable<ActionResult> runAsPromise() {
        return Observable.create(new Observable.OnSubscribe<ActionResult>() {
            @Override public void call(Subscriber<? super ActionResult> subscriber) {
                OOBHelper.logSas("info", "start_Notify_command");
                SdkInstance.getInstance().getClient().configNotify(SdkAction.UPDATE_PUSH_ID, token).subscribe(new WtaResultSubscriber(subscriber));
            }
        });
    }
}
