/*
 * Defers a deactivate call, passing the boolean captured at construction straight to the wrapper
 * and labelling the outcome ENROL_DEACTIVATE.
 */
package config;

import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;

import app.sdk.model.SdkOperation;
import method.WtaMethod;

import java.util.concurrent.Callable;

public class DeactivateMethod extends WtaMethod {

    /**
     * Fixed per instance, so a different value needs a new method object.
     */
    private boolean enabled;

    public DeactivateMethod(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Callable<SdkCommonResponse> createCallable() {
        return new Callable<SdkCommonResponse>() {
            @Override
            public SdkCommonResponse call() throws Exception {
                return wrapper.deactivate(enabled);
            }
        };
    }

    @Override
    public SdkOperation getMethod() {
        return SdkOperation.ENROL_DEACTIVATE;
    }

}
