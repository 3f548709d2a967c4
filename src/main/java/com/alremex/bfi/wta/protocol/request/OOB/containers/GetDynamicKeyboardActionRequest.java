/*
 * Wraps a GetDynamicKeyboardActionRequestObject under the JSON key "getDynamicKeyboardAction"; the
 * getter and setter pass the reference through unchanged, so edits to the returned object show up
 * in the next serialization.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.GetDynamicKeyboardActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class GetDynamicKeyboardActionRequest 
{
	@SerializedName("getDynamicKeyboardAction")
	private GetDynamicKeyboardActionRequestObject getDynamicKeyboardAction;

	public GetDynamicKeyboardActionRequestObject getGetDynamicKeyboardAction() {
		return getDynamicKeyboardAction;
	}

	public void setGetDynamicKeyboardAction(GetDynamicKeyboardActionRequestObject getDynamicKeyboardAction) {
		this.getDynamicKeyboardAction = getDynamicKeyboardAction;
	}
}
