/*
 * Defers an SSE info update: the params map stored at construction becomes a request list via
 * SdkUtils when the callable runs, and the result is labelled CONFIG_UPDATE_SSE_INFO.
 */
package config;

import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;

import app.sdk.model.SdkOperation;
import app.net.mapper.SdkUtils;
import method.WtaMethod;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

public class UpdateSseInfoMethod extends WtaMethod {

	
	public UpdateSseInfoMethod(Map<String,String> params){
		
		this.params = params;
	}
	 @Override
	 public Callable<SdkCommonResponse> createCallable() {
         return new Callable<SdkCommonResponse>() {
			@Override
			public SdkCommonResponse call() throws Exception {
				// Each run builds a fresh copied list, so repeated subscriptions resend the map's
				// current contents.
				return wrapper.updateSSEInfo(new ArrayList<>(SdkUtils.createRequests(params)));

			}
		};  
	    }
	 @Override
		public SdkOperation getMethod() {
		return SdkOperation.CONFIG_UPDATE_SSE_INFO;
	}

}
