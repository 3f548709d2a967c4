/*
 * Wraps a RefusalActionRequestObject under the JSON key "refusalAction"; the accessors store and
 * return the reference without any validation, so null passes straight through.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.RefusalActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class RefusalActionRequest 
{
	@SerializedName("refusalAction")
	private RefusalActionRequestObject refusalAction;

	public RefusalActionRequestObject getRefusalAction() {
		return refusalAction;
	}

	public void setRefusalAction(RefusalActionRequestObject refusalAction) {
		this.refusalAction = refusalAction;
	}
}
