/*
 * Defers an SDK check against a named file, validating at construction that the name is neither
 * null nor empty and passing it unchanged to the wrapper's checkSDK, with results labelled
 * CONFIG_CHECK_SDK.
 */
package config;

import android.text.TextUtils;

import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;

import app.sdk.model.SdkOperation;
import method.WtaMethod;

import java.util.concurrent.Callable;

public class CheckSdkMethod extends WtaMethod {

    private String fileName;

    public CheckSdkMethod(String fileName) {

        this.fileName = fileName;

        // TextUtils.isEmpty covers both null and zero length, so a bad name fails at construction
        // rather than later on the worker thread.
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("propertiesFileName must not be null.");
        }
    }

    @Override
    public Callable<SdkCommonResponse> createCallable() {
        return new Callable<SdkCommonResponse>() {
            @Override
            public SdkCommonResponse call() throws Exception {
                return wrapper.checkSDK(fileName);
            }
        };
    }

    @Override
    public SdkOperation getMethod() {
        return SdkOperation.CONFIG_CHECK_SDK;
    }

}
