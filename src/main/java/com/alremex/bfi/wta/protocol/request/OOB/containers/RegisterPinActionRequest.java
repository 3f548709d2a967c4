/*
 * Wraps a RegisterPinActionRequestObject under the JSON key "registerPinAction"; the payload is
 * held by reference, so edits made after the setter call still reach the serialized output.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.RegisterPinActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class RegisterPinActionRequest 
{
	@SerializedName("registerPinAction")
	private RegisterPinActionRequestObject registerPinAction;

	public RegisterPinActionRequestObject getRegisterPinAction() {
		return registerPinAction;
	}

	public void setRegisterPinAction(RegisterPinActionRequestObject registerPinAction) {
		this.registerPinAction = registerPinAction;
	}
}
