package com.ixrito.pluginoob.command.configuration;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.WtaResultSubscriber;
import com.ixrito.pluginoob.helpers.OOBHelper;

import oob.sdk.client.api.SdkInstance;

import rx.Observable;
import rx.Subscriber;

/**
 * Command that runs the SDK's configCheckSdk call with the properties filename read from plugin
 * configuration. It takes no parameters, so checkParameters always accepts.
 */
public class OOBCheckSdkCommand extends BaseCommand {

    public OOBCheckSdkCommand() {
        super();
    }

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
            @Override public void call(final Subscriber<? super ActionResult> subscriber) {

                OOBHelper.logSas("info", "start_CheckSdk_command");

                // The filename comes from the "OOBSDKPropertiesFilename" configuration entry and
                // is passed on as read, even if it is null.
                String propertyFileName = OOBPlugin.getConfiguration("OOBSDKPropertiesFilename");
                CdnLog.d("OOBCheckSdkCommand", "|>>> property filename: " + propertyFileName);

                SdkInstance.getInstance().getClient()
                    .configCheckSdk(propertyFileName)

                    .subscribe(new WtaResultSubscriber(subscriber));
            }
        });
    }
}
