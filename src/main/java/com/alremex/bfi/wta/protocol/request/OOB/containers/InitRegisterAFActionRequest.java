/*
 * Wraps an InitRegisterAFActionRequestObject under the JSON key "initRegisterAFAction"; it is the
 * only field the class declares, so it is all that gets serialized.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.InitRegisterAFActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class InitRegisterAFActionRequest 
{
	@SerializedName("initRegisterAFAction")
	private InitRegisterAFActionRequestObject initRegisterAFAction;

	public InitRegisterAFActionRequestObject getInitRegisterAFAction() {
		return initRegisterAFAction;
	}

	public void setInitRegisterAFAction(InitRegisterAFActionRequestObject initRegisterAFAction) {
		this.initRegisterAFAction = initRegisterAFAction;
	}

	
	
}
