/*
 * Defers the refuse operation: the params map is stored at construction, turned into requests by
 * SdkUtils when the callable runs, and the result is labelled AUTH_REFUSE.
 */
package auth;

import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;

import app.sdk.model.SdkOperation;
import app.net.mapper.SdkUtils;
import method.WtaMethod;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

public class RefuseMethod extends WtaMethod {

	
	public RefuseMethod(Map<String,String> params){
		
		this.params = params;
	}
	 @Override
	 public Callable<SdkCommonResponse> createCallable() {
        return new Callable<SdkCommonResponse>() {
			@Override
			public SdkCommonResponse call() throws Exception {
				// Nothing here contacts the wrapper until the base class's observable is
				// subscribed.
				return wrapper.refuse(new ArrayList<>(SdkUtils.createRequests(params)));
			}
		}; 
	    
	    }

	    @Override
	    public SdkOperation getMethod() {
			return SdkOperation.AUTH_REFUSE;
		}

}
