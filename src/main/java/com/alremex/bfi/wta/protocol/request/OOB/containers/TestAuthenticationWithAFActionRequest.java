/*
 * Wraps a TestAuthenticationWithAFActionRequestObject under the JSON key
 * "testAuthenticationWithAFActionRequestObject".
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.TestAuthenticationWithAFActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class TestAuthenticationWithAFActionRequest 
{
	/**
	 * Unlike the keys of the other wrappers, which end in "Action", this key repeats the full
	 * field name, including "RequestObject", and must be matched exactly when reading or writing.
	 */
	@SerializedName("testAuthenticationWithAFActionRequestObject")
	private TestAuthenticationWithAFActionRequestObject testAuthenticationWithAFActionRequestObject;

	public TestAuthenticationWithAFActionRequestObject getTestAuthenticationWithAFActionRequestObject() {
		return testAuthenticationWithAFActionRequestObject;
	}

	public void setTestAuthenticationWithAFActionRequestObject(
			TestAuthenticationWithAFActionRequestObject testAuthenticationWithAFActionRequestObject) {
		this.testAuthenticationWithAFActionRequestObject = testAuthenticationWithAFActionRequestObject;
	}
	
	
}
