package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.InitEnrollmentActionRequestObject;
import com.google.gson.v.c_2;

/**
 * The key is "initEnrolmentAction" with one "l", unlike the class name, which has two.
 */
public class InitEnrollementActionRequest 
{
	@c_2("initEnrolmentAction")
	private InitEnrollmentActionRequestObject initEnrolmentAction;

	public InitEnrollmentActionRequestObject getInitEnrolmentAction() {
		return initEnrolmentAction;
	}

	public void setInitEnrolmentAction(InitEnrollmentActionRequestObject initEnrolmentAction) {
		this.initEnrolmentAction = initEnrolmentAction;
	}
}
