/*
 * Base for operation objects: subclasses supply a callable that invokes the wrapper and an
 * operation tag, and execute wraps them in an observable that yields a WtaResult for either
 * success or failure.
 */
package method;

import com.alremex.bfi.wta.high.Wrapper;
import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;

import app.sdk.SdkClient;
import app.sdk.model.SdkOperation;
import app.net.mapper.ResponseMapper;
import result.WtaResult;

import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;

public abstract class WtaMethod {

	protected Wrapper wrapper;
	protected Map<String, String> params;
	
	/**
	 * The wrapper is taken from SdkClient once, when a subclass is constructed.
	 */
	protected WtaMethod() {
		this.wrapper = SdkClient.getWrapper();
	}
	
	public abstract Callable<SdkCommonResponse> createCallable();
	public abstract SdkOperation getMethod();
	
	public Observable<WtaResult> execute() {
		return observe(createCallable());
	}
	
	/**
	 * Nothing runs until subscription, and each subscription calls the callable again. Any
	 * exception from the callable or the mapping becomes an error result instead of onError. A
	 * null tag throws immediately, before an observable exists.
	 */
	protected Observable<WtaResult> observe(Callable<? extends SdkCommonResponse> callable){
		
		if (getMethod() == null) {
			throw new IllegalArgumentException("WtaMethod is not set (null).");
		}
		
		// Operation hooks first, then the SDK's worker and main schedulers.
		return Observable.fromCallable(callable)
		.map(ResponseMapper.toSuccessResult(getMethod()))
		.onErrorReturn(ResponseMapper.toErrorResult(getMethod()))
		.subscribeOn(SdkClient.getWorkerExecutor())
		.observeOn(SdkClient.getMainScheduler());
	}
}
