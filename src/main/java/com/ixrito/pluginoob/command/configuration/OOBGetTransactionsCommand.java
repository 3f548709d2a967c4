/*
 * Runs the SDK's authGetTransactions with a fixed one-entry filter map and relays the SDK result
 * through WtaResultSubscriber, starting the call on each subscription.
 */
package com.ixrito.pluginoob.command.configuration;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.pluginoob.WtaResultSubscriber;
import com.ixrito.pluginoob.helpers.OOBHelper;

import oob.sdk.client.api.SdkInstance;
import app.net.mapper.SdkUtils;

import rx.Observable;
import rx.Subscriber;

/**
 * This command requests the transactions of type PENDING
 */
public class OOBGetTransactionsCommand extends BaseCommand {

    /**
     * TYPE and PENDING form the single key/value pair given to SdkUtils.toMap, producing the
     * filter type=PENDING.
     */
    private static final String TYPE = "type";

    private static final String PENDING = "PENDING";

    public OOBGetTransactionsCommand() {
        super();
    }

    /**
     * This method is used to check runCommand parameters
     */
    @Override
    public boolean checkParameters() {

        // No parameters are read because the filter is built in.
        return true;
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        return Observable.create(new Observable.OnSubscribe<ActionResult>() {
            @Override
            public void call(Subscriber<? super ActionResult> subscriber) {

                OOBHelper.logSas("info", "start_GetTransactions_command");

                // Each subscription issues a new request; the SDK observable is subscribed here
                // rather than returned.
                SdkInstance.getInstance().getClient()
                    .authGetTransactions(SdkUtils.toMap(TYPE, PENDING))

                    .subscribe(new WtaResultSubscriber(subscriber));
            }
        });
    }
}
