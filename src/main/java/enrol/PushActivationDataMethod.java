/*
 * Defers pushing activation data: the params map is kept by reference at construction and only
 * turned into requests when the callable runs, with the outcome labelled
 * ENROL_PUSH_ACTIVATION_DATA.
 */
package enrol;

import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;

import app.sdk.model.SdkOperation;
import app.net.mapper.SdkUtils;
import method.WtaMethod;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

public class PushActivationDataMethod extends WtaMethod{

		
		  public PushActivationDataMethod(Map<String,String> params){
			    this.params = params;
			    
			  }
		  @Override
		  public Callable<SdkCommonResponse> createCallable() {
	            return new Callable<SdkCommonResponse>() {
					
					@Override
					public SdkCommonResponse call() throws Exception {
						// The wrapper used here is the one captured when this object was built,
						// not looked up again at call time.
						return wrapper.pushActivationData(new ArrayList<>(SdkUtils.createRequests(params)));
					}
				};  
		  }

		 @Override
			public SdkOperation getMethod() {
				return SdkOperation.ENROL_PUSH_ACTIVATION_DATA;
			}
}
