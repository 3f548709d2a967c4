/*
 * Wraps a RegisterAFActionRequestObject under the JSON key "registerAFAction", the fixed name Gson
 * matches when turning JSON into this wrapper and back.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.RegisterAFActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class RegisterAFActionRequest 
{
	@SerializedName("registerAFAction")
	private RegisterAFActionRequestObject registerAFAction;

	public RegisterAFActionRequestObject getRegisterAFAction() {
		return registerAFAction;
	}

	public void setRegisterAFAction(RegisterAFActionRequestObject registerAFAction) {
		this.registerAFAction = registerAFAction;
	}
}
