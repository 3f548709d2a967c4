package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.UnregisterAFActionRequestObject;
import com.google.gson.v.c_2;

public class UnregisterAFActionRequest 
{
	/**
	 * The wire key is "authenticationFactorAction", not the field name unregisterAFAction.
	 */
	@c_2("authenticationFactorAction")
	private UnregisterAFActionRequestObject unregisterAFAction;

	public UnregisterAFActionRequestObject getUnregisterAFAction() {
		return unregisterAFAction;
	}

	public void setUnregisterAFAction(UnregisterAFActionRequestObject unregisterAFAction) {
		this.unregisterAFAction = unregisterAFAction;
	}
	
}
