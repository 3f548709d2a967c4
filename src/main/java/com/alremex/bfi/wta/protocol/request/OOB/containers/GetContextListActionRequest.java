/*
 * Wraps a GetContextListActionRequestObject under the JSON key "getContextListAction", which is
 * also the field name; the annotation pins the key, so it stays the same if the field is renamed.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.GetContextListActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class GetContextListActionRequest 
{
	@SerializedName("getContextListAction")
	private GetContextListActionRequestObject getContextListAction;

	public GetContextListActionRequestObject getGetContextListAction() {
		return getContextListAction;
	}

	public void setGetContextListAction(GetContextListActionRequestObject getContextListAction) {
		this.getContextListAction = getContextListAction;
	}
}
