/*
 * Checks an activation code by sending a CHECK_OTP request through the same SDK
 * enrolPushActivationData entry point that the plain activation push uses, with that command's key
 * constants. checkParameters captures the token and the code, and both are required. The SDK call
 * is only made once the returned observable is subscribed.
 */
package com.ixrito.pluginoob.command.enrolment;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.pluginoob.WtaResultSubscriber;
import com.ixrito.pluginoob.helpers.OOBHelper;

import oob.sdk.client.api.SdkInstance;
import app.net.mapper.SdkUtils;

/**
 * Verif activation code.
 */
public class OOBPushActivationDatasWithCodeCommand extends BaseCommand {

    public static final String CHECK_OTP = "CHECK_OTP";
    private String activationToken;
    private String activationCode;

    @Override
    public boolean checkParameters() {
        activationToken = parameters.getString("activationToken", "");
        activationCode = parameters.getString("activationCode", "");
        // TextUtils.isEmpty treats null and "" alike, so absent parameters, which default to "",
        // fail the check.
        return !TextUtils.isEmpty(activationCode) && !TextUtils.isEmpty(activationToken);
    }


    @Override
    public rx.Observable<ActionResult> runAsPromise() {
        return rx.Observable.create(new rx.Observable.OnSubscribe<ActionResult>() {
            @Override
            public void call(final rx.Subscriber<? super ActionResult> subscriber) {

                OOBHelper.logSas("info", "start_PushActivationDatasWithCode_command");

                // Unlike the plain push, all three entries are always sent, and the token travels
                // under the JETON_CA key.
                SdkInstance.getInstance().getClient().enrolPushActivationData(SdkUtils.toMap(
                        OOBPushActivationDatasCommand.KEY_TYPE, CHECK_OTP,
                        OOBPushActivationDatasCommand.KEY_ACTIVATION_CODE, activationCode,
                        OOBPushActivationDatasCommand.KEY_JETON_CA, activationToken
                ))
                        .subscribe(new WtaResultSubscriber(subscriber));

            }
        });
    }
}
