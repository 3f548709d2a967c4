/*
 * Defers a parameterless query of activation status from the wrapper, labelled
 * ENROL_GET_STATUS_ACTIVATION; each subscription of the base class's observable issues the query
 * again.
 */
package enrol;

import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;

import app.sdk.model.SdkOperation;
import method.WtaMethod;

import java.util.concurrent.Callable;

public class GetStatusActivationMethod extends WtaMethod {


	
	public GetStatusActivationMethod(){
		
	}
	
	@Override
	public Callable<SdkCommonResponse> createCallable() {
        return new Callable<SdkCommonResponse>() {
			
			@Override
			public SdkCommonResponse call() throws Exception {
				return wrapper.getStatusActivation();
			}
		} ;       
	    }


	 @Override
		public SdkOperation getMethod() {
			return SdkOperation.ENROL_GET_STATUS_ACTIVATION;
		}
}
