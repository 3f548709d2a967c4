/*
 * Wraps a SetProfileNameActionRequestObject under the JSON key "setProfileNameAction"; the field
 * name and the key match, but it is the annotation that fixes the key.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.SetProfileNameActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class SetProfileNameActionRequest 
{
	@SerializedName("setProfileNameAction")
	private SetProfileNameActionRequestObject setProfileNameAction;

	public SetProfileNameActionRequestObject getSetProfileNameAction() {
		return setProfileNameAction;
	}

	public void setSetProfileNameAction(SetProfileNameActionRequestObject setProfileNameAction) {
		this.setProfileNameAction = setProfileNameAction;
	}
}
