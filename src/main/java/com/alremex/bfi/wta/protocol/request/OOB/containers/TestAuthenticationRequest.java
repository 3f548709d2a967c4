/*
 * Wraps a TestAuthenticationRequestObject under the JSON key "testAuthenticationAction"; the key
 * has the word "Action", which the payload class name lacks.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.TestAuthenticationRequestObject;
import com.google.gson.annotations.SerializedName;

public class TestAuthenticationRequest 
{
	@SerializedName("testAuthenticationAction")
	private TestAuthenticationRequestObject testAuthenticationAction;

	public TestAuthenticationRequestObject getTestAuthenticationAction() {
		return testAuthenticationAction;
	}

	public void setTestAuthenticationAction(TestAuthenticationRequestObject testAuthenticationAction) {
		this.testAuthenticationAction = testAuthenticationAction;
	}
	
	
}
