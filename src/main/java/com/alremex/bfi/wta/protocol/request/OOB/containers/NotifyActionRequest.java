/*
 * Wraps a NotifyActionRequestObject under the JSON key "notifyAction", so the enclosing JSON has a
 * single member that holds the payload.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.NotifyActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class NotifyActionRequest 
{
	@SerializedName("notifyAction")
	private NotifyActionRequestObject notifyAction;

	public NotifyActionRequestObject getNotifyAction() {
		return notifyAction;
	}

	public void setNotifyAction(NotifyActionRequestObject notifyAction) {
		this.notifyAction = notifyAction;
	}
}
