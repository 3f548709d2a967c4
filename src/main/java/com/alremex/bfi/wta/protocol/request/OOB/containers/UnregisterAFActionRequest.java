/*
 * Wraps an UnregisterAFActionRequestObject.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.UnregisterAFActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class UnregisterAFActionRequest 
{
	/**
	 * Gson writes and reads this field under "authenticationFactorAction", not under its field
	 * name, so the JSON never contains the key "unregisterAFAction".
	 */
	@SerializedName("authenticationFactorAction")
	private UnregisterAFActionRequestObject unregisterAFAction;

	public UnregisterAFActionRequestObject getUnregisterAFAction() {
		return unregisterAFAction;
	}

	public void setUnregisterAFAction(UnregisterAFActionRequestObject unregisterAFAction) {
		this.unregisterAFAction = unregisterAFAction;
	}
	
}
