/*
 * Defers the init-activation operation: SdkUtils converts the stored params map into a request
 * list when the callable runs, and the result is labelled ENROL_INIT_ACTIVATION.
 */
package enrol;

import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;

import app.sdk.model.SdkOperation;
import app.net.mapper.SdkUtils;
import method.WtaMethod;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

public class InitActivationMethod extends WtaMethod{

	public InitActivationMethod(Map<String,String> params){
		
		this.params = params;
	}
	 @Override
	 public Callable<SdkCommonResponse> createCallable() {
         return new Callable<SdkCommonResponse>() {
        	
			@Override
			public SdkCommonResponse call() throws Exception {
				// Runs on the worker the base class subscribes on, not on the constructing thread.
				return wrapper.initActivation(new ArrayList<>(SdkUtils.createRequests(params)));
			}
		};
	    }


	 @Override
		public SdkOperation getMethod() {
			return SdkOperation.ENROL_INIT_ACTIVATION;
		}
}
