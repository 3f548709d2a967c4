/*
 * Wraps a GetSSENameActionRequestObject under the JSON key "getSSENameAction"; the accessors spell
 * it "SSe", while the key and the field keep "SSE".
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.GetSSENameActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class GetSSENameActionRequest 
{
	@SerializedName("getSSENameAction")
	private GetSSENameActionRequestObject getSSENameAction;

	public GetSSENameActionRequestObject getGetSSeNameAction() {
		return getSSENameAction;
	}

	public void setGetSSeNameAction(GetSSENameActionRequestObject getSSENameAction) {
		this.getSSENameAction = getSSENameAction;
	}
	
	
}
