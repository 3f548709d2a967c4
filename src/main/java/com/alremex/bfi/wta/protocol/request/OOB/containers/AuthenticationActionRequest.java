/*
 * Wraps an AuthenticationActionRequestObject so that Gson writes it as the single member keyed
 * "authenticationAction"; while the field is null, Gson's default settings leave that member out.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.AuthenticationActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class AuthenticationActionRequest 
{
	@SerializedName("authenticationAction")
	private AuthenticationActionRequestObject authenticationAction;

	public AuthenticationActionRequestObject getAuthenticationAction() {
		return authenticationAction;
	}

	public void setAuthenticationAction(AuthenticationActionRequestObject authenticationAction) {
		this.authenticationAction = authenticationAction;
	}
}
