/*
 * Defers the activate operation, converting the stored params map into requests at call time and
 * labelling the result ENROL_ACTIVATE.
 */
package enrol;

import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;

import app.sdk.model.SdkOperation;
import app.net.mapper.SdkUtils;
import method.WtaMethod;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

public class ActivateMethod extends WtaMethod{

	public ActivateMethod(Map<String,String> params){
		this.params = params;
	}
	
	@Override
	public Callable<SdkCommonResponse> createCallable() {
		return new Callable<SdkCommonResponse>() {
			@Override
			public SdkCommonResponse call() throws Exception {
				// The base class turns any exception from the conversion or from the wrapper into
				// an error result.
				return wrapper.activate(new ArrayList<>(SdkUtils.createRequests(params)));

			}
		};  
	}

	@Override
	public SdkOperation getMethod() {
		return SdkOperation.ENROL_ACTIVATE;
	}
	
}
