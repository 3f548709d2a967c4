/*
 * Defers a parameterless profile fetch from the wrapper, labelled CONFIG_GET_PROFILES; the empty
 * constructor still runs the base constructor, which captures the wrapper from SdkClient.
 */
package config;

import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;

import app.sdk.model.SdkOperation;
import method.WtaMethod;

import java.util.concurrent.Callable;

public class GetProfilesMethod extends WtaMethod {

	
	 public GetProfilesMethod(){
	
	   }
	 
	 
	 @Override
	 public Callable<SdkCommonResponse> createCallable() {
         return new Callable<SdkCommonResponse>() {
			@Override
			public SdkCommonResponse call() throws Exception {
				return wrapper.getProfiles();
			}
		};  
	    }
	 
	 @Override
	    public SdkOperation getMethod() {
			return SdkOperation.CONFIG_GET_PROFILES;
		}
}
