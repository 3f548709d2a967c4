/*
 * Wraps a CheckVersionRequestObject under the JSON key "checkVersionAction", the annotated name
 * Gson uses both when writing this field and when reading it back.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.CheckVersionRequestObject;
import com.google.gson.annotations.SerializedName;

public class CheckVersionAction 
{
	@SerializedName("checkVersionAction")
	private CheckVersionRequestObject checkVersionAction;

	public CheckVersionRequestObject getCheckVersionAction() {
		return checkVersionAction;
	}

	public void setCheckVersionAction(CheckVersionRequestObject checkVersionAction) {
		this.checkVersionAction = checkVersionAction;
	}


	
}
