/*
 * Defers retrieval of SSE info for a set of profile fields, converting them to type requests at
 * call time and labelling the outcome CONFIG_RETRIEVE_SSE_INFO.
 */
package config;

import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;

import app.sdk.model.ProfileField;
import app.sdk.model.SdkOperation;
import app.net.mapper.SdkUtils;
import method.WtaMethod;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class RetrieveSseInfoMethod extends WtaMethod {

   private ProfileField[] items;

	/**
	 * Calling with no fields stores an empty array, not null; a passed array is kept by reference,
	 * so later edits to it change what is requested.
	 */
	public RetrieveSseInfoMethod(ProfileField... items){			    
		this.items = items;			

  
	}

    @Override
    public Callable<SdkCommonResponse> createCallable() {
        return new Callable<SdkCommonResponse>() {
			@Override
			public SdkCommonResponse call() throws Exception {
				return wrapper.retrieveSSEInfo(new ArrayList<>(SdkUtils.createTypeRequests(items)));
			}
		};
    }

    @Override
    public SdkOperation getMethod() {
		return SdkOperation.CONFIG_RETRIEVE_SSE_INFO;
	}

}
