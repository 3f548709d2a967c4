/*
 * Wraps a SendDataActionRequestObject with any type argument under the JSON key "sendDataAction".
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.SendDataActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class SendDataActionRequest 
{
	/**
	 * Because of the wildcard, the getter gives callers no type for the payload, so they must cast
	 * before using it as a specific type.
	 */
	@SerializedName("sendDataAction")
	private SendDataActionRequestObject<?> sendDataAction;

	public SendDataActionRequestObject<?> getSendDataAction() {
		return sendDataAction;
	}

	public void setSendDataAction(SendDataActionRequestObject<?> sendDataAction) {
		this.sendDataAction = sendDataAction;
	}
}
