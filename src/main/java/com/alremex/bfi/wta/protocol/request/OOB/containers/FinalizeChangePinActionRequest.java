/*
 * Wraps a FinalizeChangePinActionRequestObject under the JSON key "finalizeChangePinAction"; the
 * setter replaces the held reference and accepts null, which Gson by default then leaves out.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.FinalizeChangePinActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class FinalizeChangePinActionRequest 
{
	@SerializedName("finalizeChangePinAction")
	private FinalizeChangePinActionRequestObject finalizeChangePinAction;

	public FinalizeChangePinActionRequestObject getFinalizeChangePinAction() {
		return finalizeChangePinAction;
	}

	public void setFinalizeChangePinAction(FinalizeChangePinActionRequestObject finalizeChangePinAction) {
		this.finalizeChangePinAction = finalizeChangePinAction;
	}
}
