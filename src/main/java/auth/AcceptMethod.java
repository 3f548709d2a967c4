/*
 * Defers the accept operation: the stored params map is handed to the inherited execution flow,
 * which runs the callable and labels its outcome AUTH_ACCEPT.
 */
package auth;

import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;

import app.sdk.model.SdkOperation;
import app.net.mapper.SdkUtils;
import method.WtaMethod;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

public class AcceptMethod extends WtaMethod{

	
	public AcceptMethod(Map<String,String> params){
		this.params = params;
		
	}
	 @Override
	 public Callable<SdkCommonResponse> createCallable() {
         return new Callable<SdkCommonResponse>() {
			
			@Override
			public SdkCommonResponse call() throws Exception {
				// Requests are rebuilt and copied into a fresh ArrayList on every run, so changes
				// made to the map before subscription are seen.
				return wrapper.accept(new ArrayList<>(SdkUtils.createRequests(params)));
			}
		};  
	    }

	 @Override
	 public SdkOperation getMethod() {
			return SdkOperation.AUTH_ACCEPT;
		}
}
