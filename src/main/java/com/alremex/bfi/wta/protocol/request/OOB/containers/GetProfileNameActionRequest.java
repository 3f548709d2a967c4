/*
 * Wraps a GetProfileNameActionRequestObject under the JSON key "getProfileNameAction".
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.GetProfileNameActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class GetProfileNameActionRequest 
{
	@SerializedName("getProfileNameAction")
	private GetProfileNameActionRequestObject getProfileNameAction;

	/**
	 * These accessors are named getGetSSeNameAction and setGetSSeNameAction but work on the
	 * profile-name field; Gson goes by the field and its key, not by these names.
	 */
	public GetProfileNameActionRequestObject getGetSSeNameAction() {
		return getProfileNameAction;
	}

	public void setGetSSeNameAction(GetProfileNameActionRequestObject getProfileNameAction) {
		this.getProfileNameAction = getProfileNameAction;
	}
	
	
}
