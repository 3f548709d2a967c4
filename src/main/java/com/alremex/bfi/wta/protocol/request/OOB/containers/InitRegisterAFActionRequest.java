package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.InitRegisterAFActionRequestObject;
import com.google.gson.v.c_2;

/**
 * Wraps the object under the single key "initRegisterAFAction"; the annotation value, not the
 * field name, sets it.
 */
public class InitRegisterAFActionRequest 
{
	@c_2("initRegisterAFAction")
	private InitRegisterAFActionRequestObject initRegisterAFAction;

	public InitRegisterAFActionRequestObject getInitRegisterAFAction() {
		return initRegisterAFAction;
	}

	public void setInitRegisterAFAction(InitRegisterAFActionRequestObject initRegisterAFAction) {
		this.initRegisterAFAction = initRegisterAFAction;
	}

	
	
}
