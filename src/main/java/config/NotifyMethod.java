/*
 * Defers a notify call built from an action type and a string value, labelled CONFIG_NOTIFY.
 */
package config;

import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;

import app.sdk.model.SdkAction;
import app.sdk.model.SdkOperation;
import app.net.mapper.SdkUtils;
import method.WtaMethod;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class NotifyMethod extends WtaMethod {

	private SdkAction type;
	private String value;

	public NotifyMethod(SdkAction type, String value) {

		this.type = type;
		this.value = value;
	}

	@Override
	public Callable<SdkCommonResponse> createCallable() {
		return new Callable<SdkCommonResponse>() {
			@Override
			public SdkCommonResponse call() throws Exception {
				// SdkUtils.createDetailRequests turns the pair into detail requests at call time,
				// and the result is copied into a new list before the wrapper receives it.
				return wrapper.notify(new ArrayList<>(SdkUtils.createDetailRequests(type, value)));
			}
		};
	}

	@Override
	public SdkOperation getMethod() {
		return SdkOperation.CONFIG_NOTIFY;
	}
}
