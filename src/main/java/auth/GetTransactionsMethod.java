/*
 * Defers the get-transactions operation, converting the stored params map to a request list at
 * call time and labelling the outcome AUTH_GET_TRANSACTIONS.
 */
package auth;

import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;

import app.sdk.model.SdkOperation;
import app.net.mapper.SdkUtils;
import method.WtaMethod;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

public class GetTransactionsMethod extends WtaMethod{

	
	public GetTransactionsMethod(Map<String,String> params){
		this.params = params;
	}
	 @Override
	 public Callable<SdkCommonResponse> createCallable() {
         return new Callable<SdkCommonResponse>() {
			
			@Override
			public SdkCommonResponse call() throws Exception {
				// Conversion happens inside call, so it runs on the worker the base class
				// subscribes on, and a failure here becomes an error result rather than an
				// exception.
				return wrapper.getTransactions(new ArrayList<>(SdkUtils.createRequests(params)));
			}
		};  
	    }
	 @Override
	    public SdkOperation getMethod() {
			return SdkOperation.AUTH_GET_TRANSACTIONS;
		}
}
