/*
 * Wraps a UserDataActionRequestObject under the JSON key "userDataAction"; the getter and setter
 * only pass the reference through, with no copy or check.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.UserDataActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class UserDataActionRequest 
{
	@SerializedName("userDataAction")
	private UserDataActionRequestObject userDataAction;

	public UserDataActionRequestObject getUserDataAction() {
		return userDataAction;
	}

	public void setUserDataAction(UserDataActionRequestObject userDataAction) {
		this.userDataAction = userDataAction;
	}
	
	
}
