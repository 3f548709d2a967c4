/*
 * Pairs an OdsRequest with an OdsListener and an integer flag; OdsCompatibility.send takes the
 * request from each call to give it a serial before passing all the calls on together.
 */
package com.teldatec.ods;

public class OdsCall {
	OdsListener listener;
	OdsRequest request;
	int flag;

	public OdsCall(OdsListener listener, OdsRequest request, int flag) {
		this.listener = listener;
		this.request = request;
		this.flag = flag;
	}

	public OdsCall(OdsListener listener, OdsRequest request) {
		this.listener = listener;
		this.request = request;
		// -1 is the flag value when the caller gives none.
		this.flag = -1;
	}

	public int getFlag() {
		return flag;
	}

	public OdsListener getListener() {
		return listener;
	}

	public OdsRequest getRequest() {
		return request;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setListener(OdsListener listener) {
		this.listener = listener;
	}

	public void setRequest(OdsRequest request) {
		this.request = request;
	}
}
