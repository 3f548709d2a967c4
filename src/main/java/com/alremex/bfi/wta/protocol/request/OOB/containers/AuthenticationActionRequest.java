package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.AuthenticationActionRequestObject;
import com.google.gson.v.c_2;

/**
 * Wraps the action object under the single key "authenticationAction"; that key, not the field
 * name, sets the wire shape.
 */
public class AuthenticationActionRequest 
{
	@c_2("authenticationAction")
	private AuthenticationActionRequestObject authenticationAction;

	public AuthenticationActionRequestObject getAuthenticationAction() {
		return authenticationAction;
	}

	public void setAuthenticationAction(AuthenticationActionRequestObject authenticationAction) {
		this.authenticationAction = authenticationAction;
	}
}
