/*
 * Defers the get-contexts operation: params are kept by reference and only converted to requests
 * when the callable runs, with results labelled AUTH_GET_CONTEXTS.
 */
package auth;

import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;

import app.sdk.model.SdkOperation;
import app.net.mapper.SdkUtils;
import method.WtaMethod;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

public class GetContextsMethod extends WtaMethod {

	
	public GetContextsMethod(Map<String,String> params){
		
		this.params = params;
	}
	 @Override
	 public Callable<SdkCommonResponse> createCallable() {
         return new Callable<SdkCommonResponse>() {
			@Override
			public SdkCommonResponse call() throws Exception {
				// A new ArrayList copy is made on each run, so the wrapper receives a copy rather
				// than the list SdkUtils returned.
				return wrapper.getContexts(new ArrayList<>(SdkUtils.createRequests(params)));

			}
		};  
	    }

	 @Override
	    public SdkOperation getMethod() {
			return SdkOperation.AUTH_GET_CONTEXTS;
		}
}
