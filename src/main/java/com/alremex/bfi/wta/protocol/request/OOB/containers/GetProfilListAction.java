/*
 * Wraps a GetProfilListRequestObject under the JSON key "getProfilListAction", spelled exactly as
 * in the annotation, so anything reading or writing this JSON must use that key.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.GetProfilListRequestObject;
import com.google.gson.annotations.SerializedName;

public class GetProfilListAction 
{
	@SerializedName("getProfilListAction")
	private GetProfilListRequestObject getProfilListAction;

	public GetProfilListRequestObject getGetProfilListAction() {
		return getProfilListAction;
	}

	public void setGetProfilListAction(GetProfilListRequestObject getProfilListAction) {
		this.getProfilListAction = getProfilListAction;
	}

	
	
}
