/*
 * Bundles what one request produced: its OdsResponse, an OdsError, the OdsListener to notify and
 * an integer flag. Every field can be replaced through a setter, and nothing here links the flag
 * to the other fields.
 */
package com.teldatec.ods;

public class RequestResult {
	OdsResponse response;
	OdsError error;
	OdsListener listener;
	int flag;
	
	public RequestResult(OdsResponse response, OdsError error, OdsListener listener, int flag) {
		this.response = response;
		this.error = error;
		this.listener = listener;
		this.flag = flag;
	}
	
	public OdsError getError() {
		return error;
	}
	public int getFlag() {
		return flag;
	}
	public OdsListener getListener() {
		return listener;
	}
	public OdsResponse getResponse() {
		return response;
	}

	public void setError(OdsError error) {
		this.error = error;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public void setListener(OdsListener listener) {
		this.listener = listener;
	}
	public void setResponse(OdsResponse response) {
		this.response = response;
	}


}
