/*
 * Callbacks reporting a web service outcome: success with a response stream, failure with a
 * message and status, or a bare error.
 */
package com.teldatec.cdn.activity.webservice.core;

import java.io.InputStream;

public interface OnWebServiceListener {
	void callbackWebServiceSuccess(int webService, String message, int stateCode, InputStream data);
	
	void callbackWebServiceFail(int webService, String message, int stateCode);
	
	void callbackWebServiceError(int webService);	
}
