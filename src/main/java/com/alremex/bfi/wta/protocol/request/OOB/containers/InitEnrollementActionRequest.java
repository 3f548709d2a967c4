/*
 * Wraps an InitEnrollmentActionRequestObject under the JSON key "initEnrolmentAction".
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.InitEnrollmentActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class InitEnrollementActionRequest 
{
	/**
	 * The key spells "initEnrolment" with one l, unlike the class names, and Gson matches it
	 * exactly when reading or writing.
	 */
	@SerializedName("initEnrolmentAction")
	private InitEnrollmentActionRequestObject initEnrolmentAction;

	public InitEnrollmentActionRequestObject getInitEnrolmentAction() {
		return initEnrolmentAction;
	}

	public void setInitEnrolmentAction(InitEnrollmentActionRequestObject initEnrolmentAction) {
		this.initEnrolmentAction = initEnrolmentAction;
	}
}
