/*
 * Accepts an authentication context. checkParameters reads contextId and rejects a null or empty
 * value. runAsPromise does nothing until subscribed; it then calls the SDK client's authAccept
 * with a single-entry map keyed contextId. The response goes through WtaResultSubscriber, which
 * turns it into an ActionResult and applies its error handling.
 */
package com.ixrito.pluginoob.command.authentication;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.pluginoob.SdkConstants;
import com.ixrito.pluginoob.WtaResultSubscriber;
import com.ixrito.pluginoob.helpers.OOBHelper;

import oob.sdk.client.api.SdkInstance;
import app.net.mapper.SdkUtils;

import rx.Observable;
import rx.Subscriber;

public class OOBAcceptCommand extends BaseCommand {
    /**
     * Set by checkParameters and read when runAsPromise is subscribed.
     */
    private String contextId;

    @Override
    public boolean checkParameters() {

        contextId = parameters.getString(SdkConstants.KEY_CONTEXT_ID);
        return !TextUtils.isEmpty(contextId);

    }

    @Override
    public Observable<ActionResult> runAsPromise() {

        return Observable.create(new Observable.OnSubscribe<ActionResult>() {
            @Override
            public void call(final Subscriber<? super ActionResult> subscriber) {

                OOBHelper.logSas("info", "start_accept_command");

                SdkInstance.getInstance().getClient().authAccept(SdkUtils.toMap(SdkConstants.KEY_CONTEXT_ID,contextId)).subscribe(new WtaResultSubscriber(subscriber));


            }
        });

    }

}
