/*
 * Defers a parameterless cancel-activation call, labelled ENROL_CANCEL_ACTIVATION; the implicit
 * constructor relies on the base constructor to obtain the wrapper from SdkClient.
 */
package enrol;

import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;

import app.sdk.model.SdkOperation;
import method.WtaMethod;

import java.util.concurrent.Callable;

public class CancelActivationMethod extends WtaMethod{


	
	 @Override
	 public Callable<SdkCommonResponse> createCallable() {
         return new Callable<SdkCommonResponse>() {
			
			@Override
			public SdkCommonResponse call() throws Exception {
				return wrapper.cancelActivation();
			}
		};  
	    }


	 @Override
		public SdkOperation getMethod() {
			return SdkOperation.ENROL_CANCEL_ACTIVATION;
		}

}
