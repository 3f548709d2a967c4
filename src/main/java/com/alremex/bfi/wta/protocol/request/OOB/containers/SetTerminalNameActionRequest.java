/*
 * Wraps a SetTerminalNameActionRequestObject under the JSON key "setTerminalNameAction"; no
 * constructor is declared, so each instance starts with a null field until the setter runs.
 */
package com.alremex.bfi.wta.protocol.request.OOB.containers;

import com.alremex.bfi.wta.protocol.request.OOB.Objects.SetTerminalNameActionRequestObject;
import com.google.gson.annotations.SerializedName;

public class SetTerminalNameActionRequest 
{
	@SerializedName("setTerminalNameAction")
	private SetTerminalNameActionRequestObject setTerminalNameAction;

	public SetTerminalNameActionRequestObject getSetTerminalNameAction() {
		return setTerminalNameAction;
	}

	public void setSetTerminalNameAction(SetTerminalNameActionRequestObject setTerminalNameAction) {
		this.setTerminalNameAction = setTerminalNameAction;
	}
}
