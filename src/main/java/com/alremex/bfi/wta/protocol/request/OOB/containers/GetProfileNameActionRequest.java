package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.GetProfileNameActionRequestObject;
import com.google.gson.v.c_2;

/**
 * Wraps the object under "getProfileNameAction", though its accessors are named
 * getGetSSeNameAction and setGetSSeNameAction.
 */
public class GetProfileNameActionRequest 
{
	@c_2("getProfileNameAction")
	private GetProfileNameActionRequestObject getProfileNameAction;

	/**
	 * The accessor name does not match the field it returns.
	 */
	public GetProfileNameActionRequestObject getGetSSeNameAction() {
		return getProfileNameAction;
	}

	public void setGetSSeNameAction(GetProfileNameActionRequestObject getProfileNameAction) {
		this.getProfileNameAction = getProfileNameAction;
	}
	
	
}
