/*
 * Wraps a ChangePinActionRequestObject under the JSON key "changePinAction"; the setter and getter
 * only store and return the same reference, with no copy or check.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.ChangePinActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class ChangePinActionRequest 
{
	@SerializedName("changePinAction")
	private ChangePinActionRequestObject changePinAction;

	public ChangePinActionRequestObject getChangePinAction() {
		return changePinAction;
	}

	public void setChangePinAction(ChangePinActionRequestObject changePinAction) {
		this.changePinAction = changePinAction;
	}
}
