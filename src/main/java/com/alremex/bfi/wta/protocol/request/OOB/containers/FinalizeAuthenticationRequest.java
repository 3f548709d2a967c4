/*
 * Wraps a FinalizeAuthenticationActionRequestObject under the JSON key
 * "finalizeAuthenticationAction", so the enclosing JSON object has exactly one member when the
 * field is set.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.FinalizeAuthenticationActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class FinalizeAuthenticationRequest 
{
	/**
	 * The annotation fixes the key, so renaming the field leaves the JSON unchanged.
	 */
	@SerializedName("finalizeAuthenticationAction")
	private FinalizeAuthenticationActionRequestObject finalizeAuthenticationAction;

	public FinalizeAuthenticationActionRequestObject getFinalizeAuthenticationAction() {
		return finalizeAuthenticationAction;
	}

	public void setFinalizeAuthenticationAction(FinalizeAuthenticationActionRequestObject finalizeAuthenticationAction) {
		this.finalizeAuthenticationAction = finalizeAuthenticationAction;
	}
}
