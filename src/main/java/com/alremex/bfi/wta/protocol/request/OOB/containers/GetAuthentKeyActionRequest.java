/*
 * Wraps a GetAuthentKeyActionRequestObject under the JSON key "getAuthentKeyAction"; the accessors
 * are named after the field, which is why they carry a doubled "getGet" prefix.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.GetAuthentKeyActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class GetAuthentKeyActionRequest 
{
	@SerializedName("getAuthentKeyAction")
	private GetAuthentKeyActionRequestObject getAuthentKeyAction;

	public GetAuthentKeyActionRequestObject getGetAuthentKeyAction() {
		return getAuthentKeyAction;
	}

	public void setGetAuthentKeyAction(GetAuthentKeyActionRequestObject getAuthentKeyAction) {
		this.getAuthentKeyAction = getAuthentKeyAction;
	}
}
