package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.ChangePinActionRequestObject;
import com.google.gson.v.c_2;

/**
 * Wraps the change-pin action object under the single key "changePinAction".
 */
public class ChangePinActionRequest 
{
	@c_2("changePinAction")
	private ChangePinActionRequestObject changePinAction;

	public ChangePinActionRequestObject getChangePinAction() {
		return changePinAction;
	}

	public void setChangePinAction(ChangePinActionRequestObject changePinAction) {
		this.changePinAction = changePinAction;
	}
}
