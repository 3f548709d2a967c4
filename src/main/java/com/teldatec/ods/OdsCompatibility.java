/*
 * Static entry points that forward to the OdsManager singleton: initializing it with credentials,
 * URLs, app id and key, reading an error's HTTP code, and sending a batch of calls.
 */
package com.teldatec.ods;

import java.util.ArrayList;

public class OdsCompatibility {
	
	public static int getHttpCode(OdsError e) {
		return e.httpCode;
	}
	
	public static void init(String authId, String authPwd, String FEUrl, String defaultServerUrl, String defaultServerUrlProd, String defaultAppId,String defaultSecretKey) {
		
		OdsManager.getInstance().init(authId, authPwd, FEUrl, defaultServerUrl, defaultServerUrlProd, defaultAppId, defaultSecretKey);
		
	}
	
	public static ArrayList<RequestResult> send(String token, int mode, OdsCall... calls) {
		// Every request gets its serial before the batch is sent, so serials are already set when
		// sendRequest runs.
		for(OdsCall call : calls) {
			OdsManager.getInstance().giveSerial(call.getRequest());
		}
		
		return OdsManager.getInstance().sendRequest(null, token, mode, calls);
	}
		
}
