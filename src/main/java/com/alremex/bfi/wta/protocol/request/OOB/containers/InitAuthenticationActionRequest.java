/*
 * Wraps an InitAuthenticationActionRequestObject under the JSON key "initAuthenticationAction";
 * the field starts null, so a wrapper whose setter was never called serializes as an empty JSON
 * object under default Gson settings.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.InitAuthenticationActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class InitAuthenticationActionRequest 
{
	@SerializedName("initAuthenticationAction")
	private InitAuthenticationActionRequestObject initAuthenticationAction;

	public InitAuthenticationActionRequestObject getInitAuthenticationAction() {
		return initAuthenticationAction;
	}

	public void setInitAuthenticationAction(InitAuthenticationActionRequestObject initAuthenticationAction) {
		this.initAuthenticationAction = initAuthenticationAction;
	}
}
