/*
 * Sends enrolment activation data to the OOB SDK client. checkParameters copies the profile name,
 * terminal name and activation code from the request parameters into fields, and the observable
 * from runAsPromise later builds a map from those fields for enrolPushActivationData.
 * checkParameters must therefore run first, because buildMaps only reads what it stored. The
 * with-code command also uses the key constants to build its own map.
 */
package com.ixrito.pluginoob.command.enrolment;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.pluginoob.WtaResultSubscriber;
import com.ixrito.pluginoob.helpers.OOBHelper;

import oob.sdk.client.api.SdkInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * Envoi des données d'activation.
 */
public class OOBPushActivationDatasCommand extends BaseCommand {

    public static final String KEY_TYPE = "type";
    public static final String SEND_DATA = "SEND_DATA";
    public static final String KEY_PROFILE_NAME = "PROFILE_NAME";
    public static final String KEY_DEVICE_NAME = "DEVICE_NAME";
    public static final String KEY_JETON_CA = "JETON_CA";
    public static final String KEY_ACTIVATION_CODE = "ACTIVATION_CODE";

    private String profileName;
    private String deviceName;
    private String activationCode;

    /**
     * Null or empty values are left out rather than sent blank. For example, profileName "" and
     * deviceName "T1" give {DEVICE_NAME=T1, type=SEND_DATA}.
     */
    private Map<String, String> buildMaps() {

        Map<String, String> maps = new HashMap<String, String>();

        if (!TextUtils.isEmpty(deviceName)) {
            maps.put(KEY_DEVICE_NAME, deviceName);
        }
        if (!TextUtils.isEmpty(profileName)) {
            maps.put(KEY_PROFILE_NAME, profileName);
        }
        if (!TextUtils.isEmpty(activationCode)) {
            maps.put(KEY_ACTIVATION_CODE, activationCode);
        }

        // The type entry is always present, whatever the optional fields hold.
        maps.put(KEY_TYPE, SEND_DATA);

        return maps;
    }

    @Override
    public boolean checkParameters() {
        profileName = parameters.getString("profileName", "");
        deviceName = parameters.getString("terminalName", null);
        activationCode = parameters.getString("activationCode", "");
        // Only the terminal name is required. Its default is null, so a missing value fails the
        // check; the profile name and code default to "" and are then dropped from the map.
        return !TextUtils.isEmpty(deviceName);
    }

    @Override
    public rx.Observable<ActionResult> runAsPromise() {
        return rx.Observable.create(new rx.Observable.OnSubscribe<ActionResult>() {
            @Override
            public void call(final rx.Subscriber<? super ActionResult> subscriber) {

                OOBHelper.logSas("info", "start_PushActivationDatas_command");

                // The SDK call runs inside create, so it happens once per subscription, not when
                // runAsPromise is called.
                SdkInstance.getInstance().getClient().enrolPushActivationData(buildMaps())
                        .subscribe(new WtaResultSubscriber(subscriber));
            }
        });
    }
}
