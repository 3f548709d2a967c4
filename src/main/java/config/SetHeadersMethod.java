/*
 * Defers a set-headers call whose requests are built eagerly from a map at construction, so the
 * same list is sent on every run; results are labelled CONFIG_SET_HEADERS.
 */
package config;

import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;
import com.alremex.bfi.wta.protocol.common.SdkDataRequest;

import app.sdk.model.SdkOperation;
import app.net.mapper.SdkUtils;
import method.WtaMethod;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

public class SetHeadersMethod extends WtaMethod {

     private ArrayList<SdkDataRequest> requests;

	public SetHeadersMethod(Map<String,String> propertiesFileName){
		
		// A null map is rejected here with IllegalArgumentException, before SdkUtils sees it.
		if(propertiesFileName == null){
			throw new IllegalArgumentException("propertiesFileName must not be null.");

		}		

		// The list is fixed here and reused by every run of the callable.
		this.requests = new ArrayList<SdkDataRequest>(SdkUtils.createRequests(propertiesFileName));
	}

    @Override
    public Callable<SdkCommonResponse> createCallable() {
        return new Callable<SdkCommonResponse>() {
			@Override
			public SdkCommonResponse call() throws Exception {
				return wrapper.setHeaders(requests);
			}
		}; 
    }
    
    @Override
    public SdkOperation getMethod() {
		return SdkOperation.CONFIG_SET_HEADERS;
	}

}
