/*
 * Wraps an InitChangePinActionRequestObject under the JSON key "initChangePinAction"; the setter
 * stores the given reference as is, so the caller and the wrapper share one payload object.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.InitChangePinActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class InitChangePinActionRequest 
{
	@SerializedName("initChangePinAction")
	private InitChangePinActionRequestObject initChangePinAction;

	public InitChangePinActionRequestObject getInitChangePinAction() {
		return initChangePinAction;
	}

	public void setInitChangePinAction(InitChangePinActionRequestObject initChangePinAction) {
		this.initChangePinAction = initChangePinAction;
	}
}
