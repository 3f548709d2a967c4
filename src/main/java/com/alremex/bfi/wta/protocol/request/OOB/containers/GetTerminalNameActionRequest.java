/*
 * Wraps a GetTerminalNameActionRequestObject under the JSON key "getTerminalNameAction"; because
 * this is the class's only field, it adds a single level of nesting around the payload object.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.GetTerminalNameActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class GetTerminalNameActionRequest 
{
	@SerializedName("getTerminalNameAction")
	private GetTerminalNameActionRequestObject getTerminalNameAction;

	public GetTerminalNameActionRequestObject getGetTerminalNameAction() {
		return getTerminalNameAction;
	}

	public void setGetTerminalNameAction(GetTerminalNameActionRequestObject getTerminalNameAction) {
		this.getTerminalNameAction = getTerminalNameAction;
	}
}
